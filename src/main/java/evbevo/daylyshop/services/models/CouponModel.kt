package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * The coupon part of v2/reports/summary: coupons used today.
 */
data class CouponModel(
    @SerializedName("amount") var amount: Int = 0
)
