/*
 * Shows SettingModel rows and sends each tap to one callback, registered through onItemClick.
 * Because the field is lateinit, the callback must be set before the first row is tapped.
 */
package evbevo.daylyshop.view.ui.home.setting

import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseLocalAdapter
import evbevo.daylyshop.services.models.SettingModel

class HomeSettingAdapter : BaseLocalAdapter<HomeSettingViewHolder, SettingModel>() {

    private lateinit var onItemClick: (model: SettingModel, position: Int) -> Unit

    override fun onBindViewHolder(holder: HomeSettingViewHolder, position: Int) {
        holder.onBind(getItem(position))
        // The position is captured when the row is bound and passed back with the model.
        holder.onClick { onItemClick(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeSettingViewHolder = HomeSettingViewHolder(
            parent)

    fun onItemClick(code: (model: SettingModel, position: Int) -> Unit) {
        onItemClick = code
    }

}
