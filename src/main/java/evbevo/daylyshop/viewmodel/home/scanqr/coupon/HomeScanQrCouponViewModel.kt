/*
 * Builds a coupon-use request from a JSON payload and submits it. setData must run before
 * callPostCouponsUse so the shared request model holds the parsed fields. changeRef can set
 * referenceCode before sending. The response handler then maps each state to onLoading,
 * onPostCouponsUseSuccess or onShowAlert.
 */
package evbevo.daylyshop.viewmodel.home.scanqr.coupon

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import com.google.gson.JsonObject

import evbevo.daylyshop.services.models.CouponUseModel
import evbevo.daylyshop.services.models.CouponUseRequestModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeScanQrCouponViewModel : BaseViewModel() {

  private val mCouponUseRequestModel = CouponUseRequestModel()

  val onSetData = MutableLiveData<JsonObject>()
  val onLoading = MutableLiveData<Boolean>()
  val onShowAlert = MutableLiveData<String>()
  val onPostCouponsUseSuccess = MutableLiveData<CouponUseModel>()

  fun setData(it: JsonObject?) {
    // The !! throws on null input, and the whole object is published to onSetData before any
    // parsing.
    onSetData.value = it!!
    // Without a data object, the request fields keep whatever values they held before.
    if (!it.has("data"))
      return
    it.getAsJsonObject("data").apply data@{
      mCouponUseRequestModel.apply {
        accountNumber = this@data.get("accountNumber").asString
        cardNumber = this@data.get("cardNumber").asString
        requestNumber = this@data.get("requestNumber").asString
        // appType is read from the outer object rather than from data, because it refers to the
        // setData parameter.
        appType = it.get("appType").asString

        couponCode = this@data.get("couponCode").asString
      }
    }
  }

  fun callPostCouponsUse(context: Context): LiveData<ResultUI<CouponUseModel>> {
    return AuthRepo(context).postCouponsUse(mCouponUseRequestModel)
  }

  fun callPostCouponsUseResponse(context: Context, it: ResultUI<CouponUseModel>) {
    when (it.state) {
      State.LOADING -> {
        onLoading.value = true
      }
      State.SUCCESS -> {
        onLoading.value = false
        onPostCouponsUseSuccess.value = it.result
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

  fun changeRef(it: String) {
    mCouponUseRequestModel.referenceCode = it
  }
}
