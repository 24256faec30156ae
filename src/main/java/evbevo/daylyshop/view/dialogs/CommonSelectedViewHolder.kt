/*
 * Binds one JsonObject row of a selectable list. The row shows the object's "name" as the title.
 * When "isCheck" is "Y", the check icon is shown and the title turns orange. Any other value, or a
 * missing field (which defaults to "N"), makes the icon INVISIBLE, so it keeps its space, and
 * turns the title black. A tap on the row container passes the bound object to the callback given
 * through onClick(...), which must be registered before any tap because the field is lateinit.
 * Views are looked up again on every bind.
 */
package evbevo.daylyshop.view.dialogs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import ch.peldador.lib.core.utils.base.BaseViewHolder
import ch.peldador.lib.core.utils.extensions.optString
import com.google.gson.JsonObject
import com.joanzapata.iconify.widget.IconTextView
import evbevo.daylyshop.R

class CommonSelectedViewHolder(itemViewGroup: ViewGroup)
    : BaseViewHolder<JsonObject>(itemViewGroup, R.layout.common_selected_view_holder) {

    /* ------------------------------------------- Set up Private Var ------------------------------------------- */
    private lateinit var onClick:(JsonObject)->Unit
    // Declare View Var
    private lateinit var tvTitle    : TextView
    private lateinit var itvCheck   : IconTextView
    /**
     * This is the whole-row click target. Its listener is replaced on each bind, so a tap always
     * reports the object currently bound to this holder.
     */
    private lateinit var btnSelected: ConstraintLayout

    /* ------------------------------------------- Override Bind Method ------------------------------------------- */
    override fun onBind(item: JsonObject?) {
        // Set View ID
        tvTitle     = itemView.findViewById(R.id.tvTitle)
        itvCheck    = itemView.findViewById(R.id.itvCheck2)
        btnSelected = itemView.findViewById(R.id.btnSelected)

        // Set Data
        tvTitle.text    = item!!.optString("name")

        // Set Events
        btnSelected.setOnClickListener { onClick.invoke(item) }

        // Set View
        when(item.optString("isCheck","N")){
            "Y" -> { itvCheck.visibility = View.VISIBLE;tvTitle.setTextColor(ContextCompat.getColor(itemView.context,R.color.orange))    }
            else -> { itvCheck.visibility = View.INVISIBLE;tvTitle.setTextColor(ContextCompat.getColor(itemView.context,R.color.black))    }
        }
    }

    /* ------------------------------------------- Setup Interface ----------------------------------------------- */
    fun onClick(code:(JsonObject)->Unit){ onClick = code }
}
