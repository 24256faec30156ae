/*
 * Publishes a list of stored users through onSetUsers and, when one is chosen, makes it the active
 * account. selectUser writes the user's auth model to Cookie under AUTH_MODEL and saves the user
 * through Users, without touching any LiveData.
 */
package evbevo.daylyshop.viewmodel.auth.manage

import android.content.Context
import androidx.lifecycle.MutableLiveData
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class AuthManageViewModel : BaseViewModel() {

    val onSetUsers = MutableLiveData<List<UserModel>>()

    fun setUsers(users: List<UserModel>) {
        onSetUsers.value = users
    }

    fun selectUser(context: Context, user: UserModel) {
        Cookie.getInstance(context).putModel(
            Cookie.AUTH_MODEL,
            user.auth
        )
        Users.getInstance(context).saveUser(user)
    }

}
