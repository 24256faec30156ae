package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of v2/me/pin/forgot/email.
 */
data class PasswordModel(
    @SerializedName("password") var password: String = ""
)
