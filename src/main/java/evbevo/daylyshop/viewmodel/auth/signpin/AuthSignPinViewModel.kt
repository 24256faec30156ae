/*
 * Drives the PIN sign-in step. The typed PIN is kept in a private PinModel and its validity is
 * published. The screen then calls callPostAuthPin and passes each ResultUI it observes to
 * callPostAuthPinResponse. A successful auth is stored in Cookie under AUTH_MODEL.
 * callGetMeProfileResponse later reads it back and joins it with the fetched profile into a
 * UserModel saved through Users, so the PIN post must succeed first for the saved user to carry
 * that auth. Loading, alert and result states reach the view only through the MutableLiveData
 * fields.
 */
package evbevo.daylyshop.viewmodel.auth.signpin

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.extensions.isPin
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State


import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.PinModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class AuthSignPinViewModel: BaseViewModel() {

    // Models
    private val pinModel = PinModel()

    // LiveData
    val onSetUserModel = MutableLiveData<UserModel>()
    val onValidPin = MutableLiveData<Boolean>()
    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()
    val onPostAuthPinSuccess = MutableLiveData<AuthModel>()
    val onGetMeProfileResponse = MutableLiveData<ProfileModel>()

    init {
        // Starts false so the PIN counts as invalid until changePin is called.
        onValidPin.value = false
    }

    fun setUserModel(user: UserModel?) {
        onSetUserModel.value = user
    }

    fun changePin(it: String) {
        pinModel.pin = it
        onValidPin.value = it.isPin()
    }

    // API Call for Post Auth Pin
    fun callPostAuthPin(context: Context): LiveData<ResultUI<AuthModel>> {
        // Posts whatever PIN changePin last stored, without checking onValidPin, through a new
        // AuthRepo built from the context.
        return AuthRepo(context).postAuthPin(pinModel)
    }

    // Response for Post Auth Pin
    fun callPostAuthPinResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> {
                onLoading.value = true
            }

            State.SUCCESS -> {
                onLoading.value = false
                // Storing the auth here is what lets callGetMeProfileResponse attach it to the
                // saved user.
                Cookie.getInstance(context).putModel(Cookie.AUTH_MODEL, it.result)
                onPostAuthPinSuccess.value = it.result
            }

            State.ERROR -> {
                onLoading.value = false
                // An empty AuthModel is still emitted on failure, so observers get a value for
                // both outcomes and must tell them apart by its contents.
                onPostAuthPinSuccess.value = AuthModel()
                // The alert is raised only when filterError returns true for this message.
                if (filterError(context, it.message)) {
                    onShowAlert.value = it.message
                }
            }
        }
    }

    // API Call for Get Profile
    fun callGetMeProfile(context: Context): LiveData<ResultUI<ProfileModel>> {
        return AuthRepo(context).getMeProfile()
    }

    // Response for Get Me Profile
    fun callGetMeProfileResponse(context: Context, it: ResultUI<ProfileModel>) = when (it.state) {
        State.LOADING -> {
            onLoading.value = true
        }

        State.SUCCESS -> {
            onLoading.value = false
            val model = UserModel()
            // Falls back to a new AuthModel when nothing is stored under AUTH_MODEL.
            model.auth = Cookie.getInstance(context).getModel(Cookie.AUTH_MODEL, AuthModel())
            model.profile = it.result
            // The combined user is saved before the profile is published to observers.
            Users.getInstance(context).saveUser(model)
            onGetMeProfileResponse.value = it.result
        }

        State.ERROR -> {
            onLoading.value = false
            // Errors emit an empty ProfileModel and, unlike the PIN post, raise no alert.
            onGetMeProfileResponse.value = ProfileModel()
        }
    }

}
