package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * A guide page of v2/manual.
 */
data class HowToModel(
    @SerializedName("title") var title: String = "",
    @SerializedName("url") var url: String = "",
    @SerializedName("iconCode") var iconCode: String = ""
)
