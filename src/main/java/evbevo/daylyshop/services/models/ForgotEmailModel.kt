package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * Body of v2/me/password/forgot.
 */
data class ForgotEmailModel(
    @SerializedName("email") var email: String = ""
)
