/*
 * Collects a new PIN and its confirmation, then either sets it with callPutMePin or changes it
 * from oldPin with callPatchMePin. onChangePin and onChangePinConfirm update local state and
 * recompute onValidAll. The call methods return repository LiveData, whose ResultUI values the
 * screen feeds back into the matching response method. A successful PIN call stores the returned
 * AuthModel in Cookie under AUTH_MODEL. callGetMeProfileResponse reads that stored model back,
 * pairs it with the fetched profile and saves the pair in Users.
 */
package evbevo.daylyshop.viewmodel.auth.signin.setpin

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.peldador.lib.core.utils.extensions.isPin
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.PatchPinModel
import evbevo.daylyshop.services.models.PinModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class AuthSignInSetPinViewModel : BaseViewModel() {
    private val pinModel = PinModel()

    private var pinConfirm = ""
    var action = ""
    /**
     * oldPin must be set before callPatchMePin, which sends it as the current pin.
     */
    var oldPin = ""

    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()
    val onPutMePinSuccess = MutableLiveData<AuthModel>()
    val onPatchMePinSuccess = MutableLiveData<AuthModel>()
    val onValidPin = MutableLiveData<Boolean>()
    val onValidAll = MutableLiveData<Boolean>()
    val onGetMeProfileResponse = MutableLiveData<ProfileModel>()

    init {
        onValidPin.value = false
        onValidAll.value = false
    }

    fun onChangePin(it: String) {
        pinModel.pin = it
        // checkValidAll is rerun because a changed pin can break, or restore, the match with a
        // confirmation already typed.
        onValidPin.value = it.isPin()
        checkValidAll()
    }

    fun onChangePinConfirm(context: Context, it: String) {
        pinConfirm = it
        checkValidAll()
        // When the confirmation passes isPin and equals the pin, onValidAll becomes true, so a
        // false value here always means a mismatch. The alert therefore fires only for a
        // well-formed confirmation that differs from the pin.
        if (it.isPin() && onValidAll.value!!.not()) onShowAlert.value = context.getString(R.string.pin_is_not_match)
    }

    fun callPutMePin(context: Context): LiveData<ResultUI<AuthModel>> {
        // Sends pinModel as filled by onChangePin; onValidAll is not checked here.
        return AuthRepo(context).putMePin(pinModel)
    }

    fun callPutMePinResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                Cookie.getInstance(context).putModel(Cookie.AUTH_MODEL, it.result)
                onPutMePinSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
        }
    }

    fun callPatchMePin(context: Context): LiveData<ResultUI<AuthModel>> {
        return AuthRepo(context).patchMePin(
            with(PatchPinModel()) {
                pin = oldPin
                // The patch carries the current pin and the newly entered pin.
                newpin = pinModel.pin
                this
            }
        )
    }

    fun callPatchMePinResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                Cookie.getInstance(context).putModel(Cookie.AUTH_MODEL, it.result)
                onPatchMePinSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
        }
    }

    fun callGetMeProfile(context: Context): LiveData<ResultUI<ProfileModel>> {
        return AuthRepo(context).getMeProfile()
    }

    fun callGetMeProfileResponse(context: Context, it: ResultUI<ProfileModel>) {
        when (it.state) {
            // Success joins the stored auth model with the fetched profile and saves them as one
            // user before notifying observers.
            State.SUCCESS -> {
                val userModel = UserModel()
                userModel.auth = Cookie.getInstance(context).getModel(Cookie.AUTH_MODEL, AuthModel())
                userModel.profile = it.result
                Users.getInstance(context).saveUser(userModel)
                onGetMeProfileResponse.value = it.result
            }
            // An error still posts an empty ProfileModel, so observers get a value either way;
            // LOADING is ignored.
            State.ERROR ->
                onGetMeProfileResponse.value = ProfileModel()
            else -> {}
        }
    }

    fun clearProfile(context: Context) {
        // Deletes the most recently saved user, keyed by its profile's adminCode, and then removes
        // the stored auth model.
        Users.getInstance(context).getLastUser().also {
            Users.getInstance(context).clear(it.profile.adminCode)
            Cookie.getInstance(context).clear(Cookie.AUTH_MODEL)
        }
    }

    /* ------------------------- Support Function ------------------------- */

    private fun checkValidAll() {
        // Requires the pin to pass isPin, the confirmation to pass isPin and the two to be equal.
        // The !! relies on init having set onValidPin.
        onValidAll.value = onValidPin.value!!
                && pinConfirm.isPin()
                && pinModel.pin == pinConfirm
    }
}
