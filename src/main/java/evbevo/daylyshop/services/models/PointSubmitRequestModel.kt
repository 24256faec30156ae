/*
 * Holds a point submission request that Gson serializes under the SerializedName keys; defaults of
 * empty strings and zero give it a no-argument constructor.
 */
package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

data class PointSubmitRequestModel (
    @SerializedName("accountNumber") var accountNumber: String = "",
    @SerializedName("appType") var appType: String = "",
    @SerializedName("cardNumber") var cardNumber: String = "",
    @SerializedName("referenceCode") var referenceCode: String = "",
    @SerializedName("requestNumber") var requestNumber: String = "",
    @SerializedName("spending") var spending: Int = 0
)
