/*
 * Gson-mapped summary holding coupon and credit models, both defaulting to fresh instances.
 */
package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

data class ReportSummaryModel(

        @SerializedName("coupon") var coupon: CouponModel = CouponModel(),
        @SerializedName("credit") var credit: CreditModel = CreditModel()

)
