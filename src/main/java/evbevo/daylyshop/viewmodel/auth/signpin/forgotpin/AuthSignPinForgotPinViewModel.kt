/*
 * Backs the forgotten-PIN screen, where the user re-enters a password that is held in a private
 * PasswordModel and checked with isPassword. callPostMePinForgotEmail sends that password.
 * callPostMePasswordForgot instead sends the admin email of the last user stored in Users. Each
 * returns a LiveData whose ResultUI emissions go to the matching response method, which toggles
 * onLoading, publishes a success value or routes a message to onShowAlert. onCoolDown only ever
 * holds 0 or 16000, set by init, startCoolDown and stopCoolDown, for the view to act on.
 */
package evbevo.daylyshop.viewmodel.auth.signpin.forgotpin

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ForgotEmailModel
import evbevo.daylyshop.services.models.PasswordForgotModel
import evbevo.daylyshop.services.models.PasswordModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel
import evbevo.daylyshop.utils.extensions.isPassword

class AuthSignPinForgotPinViewModel: BaseViewModel() {

    private val passwordModel = PasswordModel()

    val onSetProfileModel = MutableLiveData<ProfileModel>()
    val onValidPassword = MutableLiveData<Boolean>()
    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String?>()
    val onPostMePinForgotEmailSuccess = MutableLiveData<AuthModel>()
    val onPostMePasswordForgotSuccess = MutableLiveData<PasswordForgotModel>()
    /**
     * Holds 0 when idle or 16000 after startCoolDown; nothing in this class counts it down.
     */
    val onCoolDown = MutableLiveData<Long>()

    init {
        onValidPassword.value = false
        onCoolDown.value = 0
    }

    fun startCoolDown() {
        onCoolDown.value = 16000
    }
    fun stopCoolDown() {
        onCoolDown.value = 0
    }

    fun changePassword(password: String) {
        passwordModel.password = password
        onValidPassword.value = password.isPassword()
    }

    fun setProfileModel(profileModel: ProfileModel?) {
        onSetProfileModel.value = profileModel
    }

    // API Call for Post Me Pin Forgot Email
    fun callPostMePinForgotEmail(context: Context): LiveData<ResultUI<AuthModel>> {
        // Posts the password last given to changePin, without checking onValidPassword.
        return AuthRepo(context).postMePinForgotEmail(passwordModel)
    }

    // Response for Post Me Pin Forgot Email
    fun callPostMePinForgotEmailResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> {
                onLoading.value = true
            }

            State.SUCCESS -> {
                onLoading.value = false
                onPostMePinForgotEmailSuccess.value = it.result
            }

            State.ERROR -> {
                // Unlike the PIN sign-in response, a failure leaves the success field untouched,
                // so observers hear only about success.
                onLoading.value = false
                if (filterError(context, it.message)) {
                    onShowAlert.value = it.message
                }
            }
        }
    }

    // API Call for Post Me Password Forgot
    fun callPostMePasswordForgot(context: Context): LiveData<ResultUI<PasswordForgotModel>> {
        val lastUser = Users.getInstance(context).getLastUser()
        val model = ForgotEmailModel()
        // The email comes from the last stored user rather than from this screen, so a user must
        // have been saved through Users beforehand.
        model.email = lastUser.profile.adminEmail
        return AuthRepo(context).postMePasswordForgot(model)
    }

    fun callPostMePasswordForgotResponse(context: Context, it: ResultUI<PasswordForgotModel>) {
        when (it.state) {
            State.LOADING -> {
                onLoading.value = true
            }

            State.SUCCESS -> {
                onLoading.value = false
                // A SUCCESS state can still carry a refusal: isSuccess on the body decides between
                // publishing the result and alerting with its own message.
                if (it.result.isSuccess) {
                    onPostMePasswordForgotSuccess.value = it.result
                } else {
                    // Body-level refusals are shown directly, without passing through filterError.
                    onShowAlert.value = it.result.message
                }
            }

            State.ERROR -> {
                onLoading.value = false
                // Request errors are shown only when filterError accepts the message.
                if (filterError(context, it.message)) {
                    onShowAlert.value = it.message
                }
            }
        }
    }
}
