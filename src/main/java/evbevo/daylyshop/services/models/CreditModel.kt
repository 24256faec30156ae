package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * The points part of v2/reports/summary: points given and spending recorded today.
 */
data class CreditModel(
    @SerializedName("earnAmount") var earnAmount: Int = 0,
    @SerializedName("usageAmount") var usageAmount: Int = 0
)
