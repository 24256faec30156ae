/*
 * Converts brand or branch lists into JSON arrays of {name, value} objects, in list order. An
 * empty list gives an empty array.
 */
package evbevo.daylyshop.utils.extensions

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import evbevo.daylyshop.services.models.BranchModel
import evbevo.daylyshop.services.models.BrandModel

fun List<BrandModel>.toBrandJsonArray(): JsonArray {
    return JsonArray().apply {
        this@toBrandJsonArray.forEach {
            add(JsonObject().apply {
                // The id is stored under "value" and the display name under "name".
                addProperty("name", it.brandName)
                addProperty("value", it.brandId)
            })
        }
    }
}

fun List<BranchModel>.toBranchJsonArray(): JsonArray {
    return JsonArray().apply {
        this@toBranchJsonArray.forEach {
            add(JsonObject().apply {
                addProperty("name", it.branchName)
                addProperty("value", it.branchId)
            })
        }
    }
}
