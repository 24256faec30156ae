/*
 * Binds a coupon history row showing the name, the description, the phone number masked as "[---]
 * [---] [----]", and the time of day. The time is read from dateCreate in "yyyy-MM-dd HH:mm:ss"
 * form and shown as "HH:mm". A tap on clButton sends the bound item to the lambda registered
 * through onClick.
 */
package evbevo.daylyshop.view.ui.home.history

import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseViewHolder
import ch.peldador.lib.core.utils.extensions.toDateFormat
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.utils.extensions.toMaskFormat
import kotlinx.android.synthetic.main.home_history_coupon_view_holder.view.*

class HomeHistoryCouponViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<HistoryModel>(itemViewGroup, R.layout.home_history_coupon_view_holder) {

    private lateinit var onClick: (item: HistoryModel) -> Unit

    override fun onBind(item: HistoryModel?) {
        item!!
        itemView.tvUserName.text = item.fullName
        itemView.tvDescription.text = item.description
        itemView.tvId.text = item.phoneNumber.toMaskFormat("[---] [---] [----]")
        itemView.tvTime.text = item.dateCreate.toDateFormat("HH:mm", "yyyy-MM-dd HH:mm:ss")

        // The listener is replaced on every bind, so it always captures the current item. It reads
        // onClick only when tapped, which lets the adapter register the lambda after onBind.
        itemView.clButton.setOnClickListener{
            onClick(item)
        }
    }

    fun onClick(code: (item: HistoryModel) -> Unit) {
        onClick = code
    }
}
