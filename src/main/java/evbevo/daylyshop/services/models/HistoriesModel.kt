package evbevo.daylyshop.services.models

import com.google.gson.annotations.SerializedName

/**
 * A page of v2/reports.
 */
class HistoriesModel(
    @SerializedName("histories") var histories: List<HistoryModel> = listOf()
) : ListModel()
