package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of v2/me/password/forgot.
 */
data class PasswordForgotModel(
    @SerializedName("isSuccess") var isSuccess: Boolean = false,
    @SerializedName("message") var message: String = ""
)
