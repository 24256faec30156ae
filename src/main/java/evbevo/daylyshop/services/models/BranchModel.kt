package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * A branch of a brand.
 */
data class BranchModel(
    @SerializedName("branchId") var branchId: String = "",
    @SerializedName("branchName") var branchName: String = ""
)
