/*
 * Keeps one JSON-encoded UserModel per account in a preference file named after the package plus
 * ".users", keyed by the profile's adminCode. saveUser is the write path: it clears the isLast
 * flag on every stored user, gives the saved one the next index and a color, and marks it last.
 * getLastUser finds that flagged user, and getUsers lists all users with the highest index first.
 */
package evbevo.daylyshop.services.repos.local

import android.content.Context

import ch.peldador.lib.core.utils.SingletonHolder
import ch.peldador.lib.core.utils.base.BasePreferrence

import com.google.gson.Gson

import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.UserModel

class Users private constructor(context: Context): BasePreferrence(context, context.packageName + ".users") {

    companion object : SingletonHolder<Users, Context>(::Users)

    inline fun <reified T> putModel(key: String, value: T) = put(key, Gson().toJson(value))
    inline fun <reified T> getModel(key: String, default: T) = if (get(key).isNullOrEmpty()) default else Gson().fromJson(get(key), T::class.java)

    fun getUsers(): List<UserModel> {
        val spfUsers = context?.getSharedPreferences(context.packageName + ".users", Context.MODE_PRIVATE)
        val users = mutableListOf<UserModel>()
        spfUsers?.all?.forEach {
            val model = getModel(it.key, UserModel())
            users.add(model)
        }
        return users.sortedByDescending { it.index }
    }

    fun getLastUser(): UserModel {
        val spfUsers = context?.getSharedPreferences(context.packageName + ".users", Context.MODE_PRIVATE)
        spfUsers?.all?.forEach {
            val model = getModel(it.key, UserModel())
            if (model.isLast) {
                return model
            }
        }
        return UserModel()
    }

    fun saveUser(userModel: UserModel) {
        val spfUsers = context?.getSharedPreferences(context.packageName + ".users", Context.MODE_PRIVATE)
        // One above the current last user's index; with no flagged user, the default UserModel's
        // index is used.
        userModel.index = getLastUser().index + 1
        val listColor = arrayListOf<Int>()
        // Rewrites every stored entry, including an older copy of this same user, so that no
        // earlier record stays marked as last.
        spfUsers?.all?.forEach {
            val user = getModel(it.key, UserModel())
            user.isLast = false
            listColor.add(user.color)
            putModel(it.key, user)
        }
        userModel.isLast = true
        val user = getModel(userModel.profile.adminCode, UserModel())
        // A user already stored with a nonzero color keeps it; otherwise the first unused palette
        // color is picked, e.g. with red and blue taken, a new user gets orange2.
        userModel.color = if (user.color == 0) getColor(listColor) else user.color
        putModel(userModel.profile.adminCode, userModel)
    }

    // First palette color not yet taken by another user
    private fun getColor(colorUsed: ArrayList<Int>): Int = listOf(R.color.red, R.color.blue, R.color.orange2, R.color.red3, R.color.green, R.color.pink, R.color.black1, R.color.green2, R.color.blue2, R.color.green3, R.color.black)
        .filter { !colorUsed.contains(it) }
        .firstOrNull() ?: R.color.black

}
