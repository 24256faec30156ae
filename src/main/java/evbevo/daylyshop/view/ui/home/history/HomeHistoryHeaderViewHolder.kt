/*
 * Renders an in-list date header, turning dateCreate from "yyyy-MM-dd HH:mm:ss" into "d MMM yyyy".
 */
package evbevo.daylyshop.view.ui.home.history

import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseViewHolder
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.utils.extensions.toDateFormat
import kotlinx.android.synthetic.main.home_history_header_view_holder.view.*
import java.util.Locale

class HomeHistoryHeaderViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<HistoryModel>(itemViewGroup, R.layout.home_history_header_view_holder) {

    private lateinit var onClick: (item: HistoryModel) -> Unit

    override fun onBind(item: HistoryModel?) {
        item!!
        // Unlike the coupon row's time, this call passes an explicit Thai locale to toDateFormat.
        itemView.tvDate.text = item.dateCreate.toDateFormat("d MMM yyyy",
            "yyyy-MM-dd HH:mm:ss", Locale("th", "TH"))
    }

    fun onClick(code: (item: HistoryModel) -> Unit) {
        onClick = code
    }
}
