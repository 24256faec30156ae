/*
 * Sends a QR data string through one of two repo endpoints and maps the responses to UI signals.
 * Each call method wraps the string in a JsonObject and returns the repo's LiveData. Its matching
 * Response method takes each emission, sets onLoading, and publishes either the JsonObject on
 * success or a filtered alert on error.
 */
package evbevo.daylyshop.viewmodel.home.scanqr

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import com.google.gson.JsonObject

import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeScanQrViewModel : BaseViewModel() {

  val onLoading = MutableLiveData<Boolean>()
  val onShowAlert = MutableLiveData<String>()

  val onPostQrCodeSuccess = MutableLiveData<JsonObject>()

  fun callPostQrCode(context: Context, data: String): LiveData<ResultUI<JsonObject>> {
    // A new AuthRepo is built for each call, and the body carries only the data property, so "ABC"
    // becomes {"data":"ABC"}.
    return AuthRepo(context).postQrCode(JsonObject().apply {
      addProperty("data", data)
    })
  }

  fun callPostQrCodeResponse(context: Context, it: ResultUI<JsonObject>) {
    when (it.state) {
      State.LOADING -> {
        onLoading.value = true
      }
      State.SUCCESS -> {
        onLoading.value = false
        onPostQrCodeSuccess.value = it.result
      }
      State.ERROR -> {
        onLoading.value = false
        if (filterError(context, it.message)) {
          onShowAlert.value = it.message
        }
      }
      else -> {
      }
    }
  }

  fun callPostQrCodeManual(context: Context, data: String): LiveData<ResultUI<JsonObject>> {
    return AuthRepo(context).postQrCodeManual(JsonObject().apply {
      addProperty("data", data)
    })
  }

  fun callPostQrCodeManualResponse(context: Context, it: ResultUI<JsonObject>) {
    when (it.state) {
      State.LOADING -> {
        onLoading.value = true
      }
      State.SUCCESS -> {
        onLoading.value = false
        // Both endpoints feed the same onPostQrCodeSuccess, so one observer handles either result
        // without knowing which call produced it.
        onPostQrCodeSuccess.value = it.result
      }
      State.ERROR -> {
        onLoading.value = false
        if (filterError(context, it.message)) {
          onShowAlert.value = it.message
        }
      }
      else -> {
      }
    }
  }
}
