package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of PATCH v2/me/shop.
 */
data class DefaultShopModel(
    @SerializedName("brandId") var brandId: String = "",
    @SerializedName("branchId") var branchId: String = ""
)
