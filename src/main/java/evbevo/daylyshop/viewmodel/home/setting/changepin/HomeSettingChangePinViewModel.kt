/*
 * Holds a new PIN, submits it through AuthRepo, and on success stores the returned auth in Cookie
 * and copies it onto the last saved user. onChangePin must run before callPostAuthPin because both
 * use one private PinModel. The caller passes each ResultUI from the returned LiveData to
 * callPostAuthPinResponse, which drives the loading, alert and success streams.
 */
package evbevo.daylyshop.viewmodel.home.setting.changepin

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.peldador.lib.core.utils.extensions.isPin
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.PinModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeSettingChangePinViewModel : BaseViewModel() {

    private val pinModel = PinModel()

    // Validate Pin
    val onValidPin = MutableLiveData<Boolean>()

    // On Loading
    val onLoading = MutableLiveData<Boolean>()
    fun callPostAuthPin(context: Context): LiveData<ResultUI<AuthModel>> {
        return AuthRepo(context).postAuthPin(pinModel)
    }

    fun callPostAuthPinResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                // Cookie SaveAuthen
                Cookie.getInstance(context).putModel(Cookie.AUTH_MODEL, it.result)
                // Users
                Users.getInstance(context).getLastUser().apply {
                    // The auth is read back from Cookie rather than taken from it.result, with an
                    // empty AuthModel as the fallback.
                    auth = Cookie.getInstance(context).getModel(Cookie.AUTH_MODEL, AuthModel())
                    Users.getInstance(context).saveUser(this)
                }
                // Success is emitted only after the user has been saved, so observers see the
                // stored state.
                onPostAuthPinSuccess.value = it.result
            }
            State.ERROR   -> {
                onLoading.value = false
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
            else -> Unit
        }
    }

    // On Alert
    val onShowAlert = MutableLiveData<String>()

    // On Success
    val onPostAuthPinSuccess = MutableLiveData<AuthModel>()

    init {
        // Starts invalid so submission stays blocked until a PIN is typed.
        onValidPin.value = false
    }

    fun onChangePin(it: String) {
        // The PIN is stored even when isPin rejects it; only the flag reflects validity.
        pinModel.pin = it
        onValidPin.value = it.isPin()
    }

}
