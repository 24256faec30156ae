package evbevo.daylyshop.services.models

import ch.peldador.lib.core.utils.base.BaseModel

import com.google.gson.annotations.SerializedName

/**
 * A page of a list answer; total counts the items of every page.
 */
open class ListModel(
    @SerializedName("total") var total: Int = 0
) : BaseModel()
