/*
 * Fetches the app config and the getMeProfile profile through AuthRepo, and turns each result into
 * local storage plus a LiveData value. Each pair is used in order: the call method returns the
 * repo's LiveData, and the caller observes it and passes each emitted ResultUI to the matching
 * response method. That method saves the data and sets onGetConfigResponse or
 * onGetMeProfileResponse. An error still sets a value, an empty model, so observers hear about
 * failed requests too.
 */
package evbevo.daylyshop.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State


import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class ProcessViewModel : BaseViewModel() {

// ---------------------------------------------------------------------------------------------
// ---------------------------------------- Variable -------------------------------------------
// ---------------------------------------------------------------------------------------------
    val onGetConfigResponse = MutableLiveData<ConfigModel>()
    val onGetMeProfileResponse = MutableLiveData<ProfileModel>()

// ---------------------------------------------------------------------------------------------
// ------------------------------------------ Call ---------------------------------------------
// ---------------------------------------------------------------------------------------------
    fun callGetConfig(context: Context): LiveData<ResultUI<ConfigModel>> {
        // A new AuthRepo is created for each call, and the LiveData it returns is not observed
        // inside this class.
        return AuthRepo(context).getConfig()
    }

// ---------------------------------------------------------------------------------------------
// -------------------------------------- Call Response ----------------------------------------
// ---------------------------------------------------------------------------------------------
    fun callGetConfigResponse(context: Context, it: ResultUI<ConfigModel>) = when (it.state) {
        State.SUCCESS -> {
            // Stamps the device time in whole seconds before saving. For example, 5,250 ms becomes
            // 5, because the integer division drops the milliseconds.
            it.result.deviceTime = System.currentTimeMillis() / 1000L
            // The config is stored in Cookie before the LiveData is set, so anything that reads
            // CONFIG_MODEL while observers react gets the new config.
            Cookie.getInstance(context).putModel(Cookie.CONFIG_MODEL, it.result)
            onGetConfigResponse.value = it.result
        }
        State.ERROR -> {
            // On error, observers receive a fresh ConfigModel and nothing is written to Cookie.
            onGetConfigResponse.value = ConfigModel()
        }
        else -> {}
    }

// ---------------------------------------------------------------------------------------------
// ------------------------------------------ Call ---------------------------------------------
// ---------------------------------------------------------------------------------------------
    fun callGetMeProfile(context: Context): LiveData<ResultUI<ProfileModel>> {
        return AuthRepo(context).getMeProfile()
    }

// ---------------------------------------------------------------------------------------------
// -------------------------------------- Call Response ----------------------------------------
// ---------------------------------------------------------------------------------------------
    fun callGetMeProfileResponse(context: Context, it: ResultUI<ProfileModel>) = when (it.state) {
        State.SUCCESS -> {
            val userModel = UserModel()
            // Combines the auth data already stored in Cookie with the new profile, passing
            // AuthModel() as the fallback to getModel.
            userModel.auth = Cookie.getInstance(context).getModel(Cookie.AUTH_MODEL, AuthModel())
            userModel.profile = it.result
            // The user is saved before the LiveData fires, so the stored user is already in place
            // when observers run.
            Users.getInstance(context).saveUser(userModel)
            onGetMeProfileResponse.value = it.result
        }
        State.ERROR -> {
            // On error, observers receive a fresh ProfileModel and no user is saved.
            onGetMeProfileResponse.value = ProfileModel()
        }
        else -> {}
    }
}
