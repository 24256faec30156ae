package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of v2/coupons/use.
 */
data class CouponUseRequestModel(
    @SerializedName("accountNumber") var accountNumber: String = "",
    @SerializedName("appType") var appType: String = "",
    @SerializedName("cardNumber") var cardNumber: String = "",
    @SerializedName("couponCode") var couponCode: String = "",
    @SerializedName("referenceCode") var referenceCode: String = "",
    @SerializedName("requestNumber") var requestNumber: String = ""
)
