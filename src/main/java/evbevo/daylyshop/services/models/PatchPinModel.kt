package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of PATCH v2/me/pin: the current PIN and the new one.
 */
data class PatchPinModel(
    @SerializedName("pin") var pin: String = "",
    @SerializedName("newpin") var newpin: String = ""
)
