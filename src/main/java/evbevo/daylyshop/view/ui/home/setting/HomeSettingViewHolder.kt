/*
 * Shows one setting row by writing the model's icon text and title, resolving its color resource
 * and applying that color to the icon, title and next arrow. Taps on the row's root pass the bound
 * model to the callback stored through onClick, so onClick must be called before the row can be
 * tapped, or the lateinit field throws.
 */
package evbevo.daylyshop.view.ui.home.setting

import android.view.ViewGroup

import androidx.core.content.ContextCompat

import ch.peldador.lib.core.utils.base.BaseViewHolder

import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.SettingModel

import kotlinx.android.synthetic.main.home_setting_view_holder.view.*

class HomeSettingViewHolder(
    itemViewGroup: ViewGroup
) : BaseViewHolder<SettingModel>(itemViewGroup,
    R.layout.home_setting_view_holder
) {

    fun onClick(code: (settingModel: SettingModel) -> Unit) {
        this.onClick = code
    }

    private lateinit var onClick: (settingModel: SettingModel) -> Unit

    override fun onBind(item: SettingModel?) {

        // A null item throws NullPointerException here, so callers must always bind a model.
        itemView.icIcon.text = item!!.icon
        itemView.tvTitle.text = item.title

        // item.color is a color resource id, resolved against the row's own context.
        val color: Int = ContextCompat.getColor(itemView.context, item.color)

        itemView.icIcon.setTextColor(color)
        itemView.tvTitle.setTextColor(color)

        itemView.icIconNext.setTextColor(color)

        // The listener is reset on each bind, so a reused holder reports the model it currently
        // shows.
        itemView.clRoot.setOnClickListener {
            onClick.invoke(item)
        }
    }

}
