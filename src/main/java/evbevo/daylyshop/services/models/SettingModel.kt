/*
 * Gson-mapped setting entry whose fields all default to empty strings or zero when left unset.
 */
package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

data class SettingModel(
        @SerializedName("code") var code: String = "",
        @SerializedName("color") var color: Int = 0,
        @SerializedName("icon") var icon: String = "",
        @SerializedName("title") var title: String = ""
)
