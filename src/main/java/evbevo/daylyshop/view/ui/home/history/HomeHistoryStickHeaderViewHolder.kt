/*
 * Builds the floating date strip that StickHeaderItemDecoration obtains from the adapter's
 * getHeaderViewHolder. The adapter fills it with the item at the current item position. It uses
 * the same "d MMM yyyy" Thai-locale date format as the in-list header row. On top of that, it sets
 * an elevation on clDate so the strip stands out from the rows under it.
 */
package evbevo.daylyshop.view.ui.home.history

import android.view.ViewGroup
import androidx.core.view.ViewCompat
import ch.peldador.lib.core.utils.base.BaseViewHolder
import ch.peldador.lib.core.utils.extensions.toPx
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.utils.extensions.toDateFormat
import kotlinx.android.synthetic.main.home_history_stick_header_view_holder.view.*
import java.util.Locale

class HomeHistoryStickHeaderViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<HistoryModel>(itemViewGroup, R.layout.home_history_stick_header_view_holder) {

    private lateinit var onClick: (item: HistoryModel) -> Unit

    override fun onBind(item: HistoryModel?) {
        item!!
        val context = itemView.context
        // The elevation is 5f converted by toPx for this context. It is set again on every bind.
        ViewCompat.setElevation(itemView.clDate, 5f.toPx(context))

        itemView.tvDate.text = item.dateCreate.toDateFormat("d MMM yyyy",
            "yyyy-MM-dd HH:mm:ss", Locale("th", "TH"))
    }

    fun onClick(code: (item: HistoryModel) -> Unit) {
        onClick = code
    }
}
