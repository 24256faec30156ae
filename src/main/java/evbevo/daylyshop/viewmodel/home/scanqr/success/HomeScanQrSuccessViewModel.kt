/*
 * Sends a scan result to one of two streams: a "useCoupon" QR publishes the QR JSON, and every
 * other type publishes the points-submit result.
 */
package evbevo.daylyshop.viewmodel.home.scanqr.success

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import evbevo.daylyshop.services.models.PointSubmitModel
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeScanQrSuccessViewModel : BaseViewModel() {

    val onSetQR = MutableLiveData<JsonObject>()
    val onSetData = MutableLiveData<PointSubmitModel>()

    fun setData(qr: JsonObject, data: PointSubmitModel) {
        // A QR without a "type" key throws here.
        when (qr["type"].asString) {
            "useCoupon" -> onSetQR.value = qr
            else        -> onSetData.value = data
        }
    }
}
