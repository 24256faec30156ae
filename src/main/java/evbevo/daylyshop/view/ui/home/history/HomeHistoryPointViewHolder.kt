/*
 * Binds a point-earning history row. It shows the name, description, masked phone number and the
 * time as "HH:mm" with a Thai locale. It also shows the spending amount and the reward points,
 * formatted by toAmountFormat and toShortFormat. The labels next to those two numbers come from
 * the profile of Users.getLastUser(), not from the history item. A tap on clButton passes the item
 * to the lambda registered through onClick.
 */
package evbevo.daylyshop.view.ui.home.history

import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseViewHolder
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.extensions.toAmountFormat
import evbevo.daylyshop.utils.extensions.toDateFormat
import evbevo.daylyshop.utils.extensions.toMaskFormat
import evbevo.daylyshop.utils.extensions.toShortFormat
import kotlinx.android.synthetic.main.home_history_point_view_holder.view.*
import java.util.Locale

class HomeHistoryPointViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<HistoryModel>(itemViewGroup, R.layout.home_history_point_view_holder) {

    private lateinit var onClick: (item: HistoryModel) -> Unit

    override fun onBind(item: HistoryModel?) {
        item!!
        val context = itemView.context
        // This is fetched on every bind, so the unit labels follow whichever user getLastUser
        // returns at bind time.
        val lastUser = Users.getInstance(context).getLastUser()

        itemView.tvUnitPoint.text = lastUser.profile.pointUnitName
        itemView.tvAmountUnit.text = lastUser.profile.spendingUnitName

        itemView.tvUserName.text = item.fullName
        itemView.tvDescription.text = item.description
        itemView.tvId.text = item.phoneNumber.toMaskFormat("[---] [---] [----]")
        itemView.tvTime.text = item.dateCreate.toDateFormat("HH:mm",
            "yyyy-MM-dd HH:mm:ss", Locale("th", "TH"))

        // Both numbers are first turned into strings with toString, since the formatting
        // extensions work on strings.
        itemView.tvAmount.text = item.spending.toString().toAmountFormat()
        itemView.tvPoint.text = item.pointReward.toString().toShortFormat()

        // The listener is reset on each bind so it captures this item. onClick is read only at tap
        // time.
        itemView.clButton.setOnClickListener{
            onClick(item)
        }
    }

    fun onClick(code: (item: HistoryModel) -> Unit) {
        onClick = code
    }
}
