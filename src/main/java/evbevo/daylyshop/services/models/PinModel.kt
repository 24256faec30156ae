package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of v2/auth/pin and PUT v2/me/pin.
 */
data class PinModel(
    @SerializedName("pin") var pin: String = ""
)
