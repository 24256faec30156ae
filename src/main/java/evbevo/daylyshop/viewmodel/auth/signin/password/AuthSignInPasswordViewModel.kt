/*
 * Drives password sign-in for an email account, plus a request to reset a forgotten password.
 * setAuthEmailModel must run before either call method, because both build their request from that
 * model with !!. The screen observes the LiveData returned by callPostAuthEmail or
 * callPostMePasswordForgot and passes each ResultUI to the matching response method. That method
 * toggles onLoading and sends the result to a success LiveData, to onShowAlert or to a dedicated
 * error handler. onCoolDown holds 16000 while a cooldown is active and 0 otherwise.
 */
package evbevo.daylyshop.viewmodel.auth.signin.password

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.services.models.AuthEmailModel
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ForgotEmailModel
import evbevo.daylyshop.services.models.PasswordForgotModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.utils.base.BaseViewModel

class AuthSignInPasswordViewModel : BaseViewModel() {
    val onValidPassword = MutableLiveData<Boolean>()
    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()
    val onPostAuthEmailSuccess = MutableLiveData<AuthModel>()
    val onSetAuthEmailModel = MutableLiveData<AuthEmailModel>()
    val onCoolDown = MutableLiveData<Long>()
    val onPostMePasswordForgotSuccess = MutableLiveData<PasswordForgotModel>()

    init {
        onValidPassword.value = false
        onCoolDown.value = 0
    }

    fun startCoolDown() {
        onCoolDown.value = 16000L
    }

    fun stopCoolDown() {
        onCoolDown.value = 0
    }

    fun setAuthEmailModel(authEmailModel: AuthEmailModel) {
        onSetAuthEmailModel.value = authEmailModel
    }

    fun onChangePassword(password: String) {
        // The password is written into the held model in place, so a later callPostAuthEmail sends
        // it. If no model is set yet, the safe call skips the write, but validity is still
        // published.
        onSetAuthEmailModel.value?.password = password
        // Valid means at least six characters: "abc123" passes, "abc12" does not.
        onValidPassword.value = password.length >= 6
    }

    fun callPostAuthEmail(context: Context): LiveData<ResultUI<AuthModel>> {
        // Throws NullPointerException if setAuthEmailModel has not been called yet.
        return AuthRepo(context).postAuthEmail(onSetAuthEmailModel.value!!)
    }

    fun callPostAuthEmailResponse(context: Context, it: ResultUI<AuthModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                // The auth model is stored before observers hear of success, so anything they
                // trigger can already read it from Cookie.
                Cookie.getInstance(context).putModel(Cookie.AUTH_MODEL, it.result)
                onPostAuthEmailSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                // "401_"-prefixed messages may carry a JSON error body with a code
                when {
                    it.message.startsWith("401_") -> {
                        // replace strips every "401_" in the message, not only the prefix, leaving
                        // the raw body that follows it.
                        val json = it.message.replace("401_", "")
                        when {
                            // Only a body that looks like a JSON object is parsed, and code and
                            // userMessage are both read from it unconditionally.
                            json.startsWith("{") -> {
                                val errorBody = Gson().fromJson(json, JsonObject::class.java)
                                val code = errorBody.get("code").asString
                                val userMessage = errorBody.get("userMessage").asString
                                // RequestTimeInvalid and ShopMustSetting hand the whole body to
                                // their own handlers; any other code shows only userMessage.
                                when (code) {
                                    "RequestTimeInvalid" -> onError401RequestTimeInvalid.value = errorBody
                                    "ShopMustSetting" -> onShopMustSetting(errorBody)
                                    else -> onShowAlert.value = userMessage
                                }
                            }
                            else -> onShowAlert.value = it.message.replace("401_", "")
                        }
                    }
                    else -> onShowAlert.value = it.message
                }
            }
        }
    }

    fun callPostMePasswordForgot(context: Context): LiveData<ResultUI<PasswordForgotModel>> {
        return AuthRepo(context).postMePasswordForgot(
            with(ForgotEmailModel()) {
                // Reuses the email from the sign-in model, so the same precondition as
                // callPostAuthEmail applies.
                email = onSetAuthEmailModel.value!!.email
                this
            }
        )
    }

    fun callPostMePasswordForgotResponse(context: Context, it: ResultUI<PasswordForgotModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                // A SUCCESS state can still carry a failed result, and then its message is shown
                // instead of the success event.
                if (it.result.isSuccess)
                    onPostMePasswordForgotSuccess.value = it.result
                else onShowAlert.value = it.result.message
            }
            State.ERROR -> {
                onLoading.value = false
                // The message goes through filterError first, and it reaches the alert only when
                // filterError returns true.
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
        }
    }
}
