/*
 * Binds one HowToModel row. It shows the item's icon code wrapped in braces and its title, and
 * passes taps on the row's root layout to a callback set through onClick.
 */
package evbevo.daylyshop.view.ui.home.setting.howto

import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import ch.peldador.lib.core.utils.base.BaseViewHolder
import ch.peldador.lib.core.utils.widget.MyTextView

import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HowToModel

class HomeSettingHowToViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<HowToModel>(itemViewGroup, R.layout.home_setting_how_to_view_holder) {

    /**
     * The adapter sets this on every bind. It is read only when the row is tapped, so it must be
     * set by then.
     */
    private lateinit var onClick: (model: HowToModel) -> Unit

    override fun onBind(item: HowToModel?) {
        // Throws for a null item. After this line, item is smart-cast to non-null.
        item!!
        itemView.findViewById<MyTextView>(R.id.icIcon).run {
            // For example, an iconCode of "abc" is shown as "{abc}".
            this.text = "{${item.iconCode}}"
        }
        itemView.findViewById<MyTextView>(R.id.tvTitle).run {
            this.text = item.title
        }
        itemView.findViewById<ConstraintLayout>(R.id.clRoot).run {
            // Each bind replaces the listener, so a tap always reports the item bound most
            // recently.
            this.setOnClickListener {
                onClick.invoke(item)
            }
        }
    }

    fun onClick(code: (model: HowToModel) -> Unit) {
        onClick = code
    }
}
