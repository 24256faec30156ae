/*
 * Binds JsonObject rows into CommonSelectedViewHolder and keeps a single selection by writing an
 * "isCheck" flag of "Y" or "N" into the shared objects themselves.
 */
package evbevo.daylyshop.view.dialogs

import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseLocalAdapter
import com.google.gson.JsonObject

class CommonSelectedAdapter : BaseLocalAdapter<CommonSelectedViewHolder, JsonObject>() {

    private lateinit var onItemClick: (JsonObject, Int) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonSelectedViewHolder {
        return CommonSelectedViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CommonSelectedViewHolder, position: Int) {

        holder.onBind(getItem(position))
        holder.onClick {
            // A click sets every item to "N", then the clicked one to "Y", redraws all rows and
            // reports the item with its bound position.
            list.forEach {
                it.asJsonObject.addProperty("isCheck", "N")
            }
            it.addProperty("isCheck", "Y")
            notifyDataSetChanged()
            onItemClick(it, position)
        }

    }

    fun onItemClick(code: (JsonObject, Int) -> Unit) {
        onItemClick = code
    }

}
