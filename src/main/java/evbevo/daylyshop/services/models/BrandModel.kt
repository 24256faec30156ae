package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * A brand of v2/me/brands with its branches.
 */
data class BrandModel(
    @SerializedName("brandId") var brandId: String = "",
    @SerializedName("brandName") var brandName: String = "",
    @SerializedName("branchs") var branchs: List<BranchModel> = listOf()
)
