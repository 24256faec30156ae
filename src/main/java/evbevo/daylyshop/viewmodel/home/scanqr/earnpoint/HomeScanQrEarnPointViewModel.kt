/*
 * Builds a points-earning request from a scanned QR payload and the amount and reference the user
 * types, then submits it through AuthRepo and turns each result state into LiveData for the
 * screen. setData must run first because it fills the account, card, request number and app type.
 * changeAmount and changeRef fill in the rest. All of these write into one private request object,
 * so the submission carries whatever was set last. The caller observes the LiveData from
 * callPostPointsSubmit and passes each emission to callPostPointsSubmitResponse.
 */
package evbevo.daylyshop.viewmodel.home.scanqr.earnpoint

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.peldador.lib.core.utils.extensions.isNo
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import com.google.gson.JsonObject
import evbevo.daylyshop.services.models.PointSubmitModel
import evbevo.daylyshop.services.models.PointSubmitRequestModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeScanQrEarnPointViewModel : BaseViewModel() {

    private val mPointSubmitRequestModel = PointSubmitRequestModel()

    val onSetData = MutableLiveData<JsonObject>()
    fun setData(it: JsonObject?) {
        // The payload is published before the "data" check, so a payload without "data" still
        // reaches observers but leaves the request fields unset; a null argument throws here.
        onSetData.value = it!!
        if (!it.has("data")) return
        val data = it.getAsJsonObject("data")
        // Gson returns null for a missing key, so a missing field makes asString throw.
        mPointSubmitRequestModel.accountNumber = data["accountNumber"].asString
        mPointSubmitRequestModel.cardNumber = data["cardNumber"].asString
        mPointSubmitRequestModel.requestNumber = data["requestNumber"].asString
        // appType is read from the top level of the payload, not from the nested data object.
        mPointSubmitRequestModel.appType = it["appType"].asString
    }

    // Validate Amount
    val onAmountValid = MutableLiveData<Boolean>()

    // On Loading
    val onLoading = MutableLiveData<Boolean>()
    fun callPostPointsSubmit(context: Context): LiveData<ResultUI<PointSubmitModel>> {
        return AuthRepo(context).postPointsSubmit(mPointSubmitRequestModel)
    }

    fun callPostPointsSubmitResponse(context: Context, it: ResultUI<PointSubmitModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                onPostPointsSubmitSuccess.value = it.result
            }
            State.ERROR   -> {
                onLoading.value = false
                // The alert is shown only when the BaseViewModel's filterError returns true for
                // this message.
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
            else          -> Unit
        }
    }

    // On Alert
    val onShowAlert = MutableLiveData<String>()

    // On Success
    val onPostPointsSubmitSuccess = MutableLiveData<PointSubmitModel>()

    init {
        // Starts invalid so the amount gate stays closed until the user enters something.
        onAmountValid.value = false
    }

    fun changeAmount(it: String) {
        onAmountValid.value = it.isNo() && it.toInt() > 0
        // Spending falls back to 0 whenever isNo rejects the text, so the request never keeps an
        // earlier amount.
        mPointSubmitRequestModel.spending = if (it.isNo()) it.toInt() else 0
    }

    fun changeRef(it: String) {
        mPointSubmitRequestModel.referenceCode = it
    }
}
