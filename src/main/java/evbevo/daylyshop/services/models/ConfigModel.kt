package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * v2/config. serverTime is the server's clock in epoch seconds; deviceTime is the device's clock when the config came.
 */
data class ConfigModel(
    @SerializedName("serverTime") var serverTime: Long = 0L,
    @SerializedName("deviceTime") var deviceTime: Long = 0L,
    @SerializedName("forceUpdateVersion") var forceUpdateVersion: Boolean = false,
    @SerializedName("backOfficeRegisterLink") var backOfficeRegisterLink: String = "",
    @SerializedName("backOfficeLoginLink") var backOfficeLoginLink: String = ""
)
