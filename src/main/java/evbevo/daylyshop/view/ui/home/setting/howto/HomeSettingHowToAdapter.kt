/*
 * Shows HowToModel items in a RecyclerView with one HomeSettingHowToViewHolder per row, and sends
 * each row's tap, with its bound position, to one callback set through onItemClick.
 */
package evbevo.daylyshop.view.ui.home.setting.howto

import android.view.ViewGroup

import ch.peldador.lib.core.utils.base.BaseLocalAdapter

import evbevo.daylyshop.services.models.HowToModel

class HomeSettingHowToAdapter : BaseLocalAdapter<HomeSettingHowToViewHolder, HowToModel>() {

    /**
     * Must be set through onItemClick before any row is tapped, or the lateinit throws when the
     * tap calls it.
     */
    private lateinit var onItemClick: (model: HowToModel, position: Int) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeSettingHowToViewHolder {
        return HomeSettingHowToViewHolder(parent)
    }

    override fun onBindViewHolder(holder: HomeSettingHowToViewHolder, position: Int) {
        holder.run {
            this.onBind(getItem(position))
            // The position is captured at bind time, so a tap reports the index the row had when
            // it was last bound.
            this.onClick {
                onItemClick.invoke(it, position)
            }
        }
    }

    fun onItemClick(code: (model: HowToModel, position: Int) -> Unit) {
        onItemClick = code
    }
}
