/*
 * Loads the app config, caches it and publishes it, and sorts error messages marked with "401_"
 * into separate LiveData streams. The Activity or Fragment observes callBaseGetConfig and passes
 * each result to callBaseGetConfigResponse. On success, that method stamps the device time, saves
 * the model to Cookie under CONFIG_MODEL and posts it. filterError returns true only for messages
 * it does not handle itself. A session failure clears the stored user and auth data before the
 * message is posted, so observers see a session that has already been reset.
 */
package evbevo.daylyshop.utils.base

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import com.google.gson.Gson
import com.google.gson.JsonObject

import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users

open class BaseViewModel : ch.peldador.lib.core.utils.base.BaseViewModel() {

    // LIVE DATA
    val onError401Unknown = MutableLiveData<String>()
    val onError401SessionTokenAttemptInvalid = MutableLiveData<String>()
    val onError401ShopMustSetting = MutableLiveData<JsonObject>()
    val onError401RequestTimeInvalid = MutableLiveData<JsonObject>()
    val onBaseGetConfigResponse = MutableLiveData<ConfigModel>()

    // METHODS
    fun callBaseGetConfig(context: Context): LiveData<ResultUI<ConfigModel>> {
        return AuthRepo(context).getConfig()
    }

    /**
     * Takes results from callBaseGetConfig. States other than SUCCESS and ERROR, such as loading,
     * change nothing.
     */
    fun callBaseGetConfigResponse(context: Context, it: ResultUI<ConfigModel>) {
        when (it.state) {
            State.SUCCESS -> {
                // Stored in whole seconds, because dividing epoch milliseconds by 1000 drops the
                // remainder.
                it.result.deviceTime = System.currentTimeMillis() / 1000
                Cookie.getInstance(context)
                    .putModel(Cookie.CONFIG_MODEL, it.result)

                onBaseGetConfigResponse.value = it.result
            }

            State.ERROR -> {
                // On error, observers still get a value: an empty ConfigModel rather than nothing.
                onBaseGetConfigResponse.value = ConfigModel()
            }

            else -> {
            }
        }
    }

    /**
     * Returns true when the caller should handle the message itself. Returns false when a 401 has
     * been sent to one of the LiveData streams here.
     */
    fun filterError(context: Context, message: String): Boolean {

        if (message.startsWith("401_")) {
            val messageObject = message.replace("401_", "")
            // A 401 without a JSON body is treated as an invalid session. The text after the
            // marker is used as the message, so "401_Token expired" posts "Token expired".
            if (!messageObject.startsWith("{")) {
                onSessionTokenAttemptInvalid(context, message.replace("401_", ""))
                return false
            }

            val errorBody = Gson().fromJson(messageObject, JsonObject::class.java)
            // Both fields are read before the branch, so every JSON 401 body has to carry code and
            // userMessage.
            val code = errorBody["code"].asString
            val userMessage = errorBody["userMessage"].asString
            when (code) {
                "ShopMustSetting" -> {
                    onShopMustSetting(errorBody)
                }

                "RequestTimeInvalid" -> {
                    onError401RequestTimeInvalid.value = errorBody
                }

                else -> {
                    onSessionTokenAttemptInvalid(context, userMessage)
                }
            }

            return false
        }

        return true
    }

    /**
     * The default clears the session, and no call here passes false.
     */
    private fun onSessionTokenAttemptInvalid(context: Context, message: String, clearSession: Boolean = true) {
        if (clearSession) {
            val lastUser = Users.getInstance(context).getLastUser()
            // The last user is removed by admin code and the auth cookie is cleared before the
            // message is posted.
            Users.getInstance(context).clear(lastUser.profile.adminCode)
            Cookie.getInstance(context).clear(Cookie.AUTH_MODEL)
        }
        onError401SessionTokenAttemptInvalid.value = message
    }

    fun onShopMustSetting(message: JsonObject) {
        onError401ShopMustSetting.value = message
    }
}
