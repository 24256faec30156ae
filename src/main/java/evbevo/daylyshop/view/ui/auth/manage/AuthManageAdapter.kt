/*
 * Adapter for a list of UserModel items, each bound by AuthManageViewHolder. A holder's click is
 * forwarded as (item view, clicked user, position) to the callback set through onItemClick. That
 * callback is lateinit, so it must be set before any item is tapped.
 */
package evbevo.daylyshop.view.ui.auth.manage

import android.view.View
import android.view.ViewGroup
import ch.peldador.lib.core.utils.base.BaseLocalAdapter
import evbevo.daylyshop.services.models.UserModel

class AuthManageAdapter : BaseLocalAdapter<AuthManageViewHolder, UserModel>() {

    /* ------------------------------------------- Set up Interface ---------------------------------------------- */
    private lateinit var onItemClick:(View, UserModel,Int)->Unit

    /* ------------------------------------------- Set up Override ---------------------------------------------- */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AuthManageViewHolder(parent)

    override fun onBindViewHolder(holder: AuthManageViewHolder, position: Int) {
        holder.onBind(getItem(position))
        // The position is captured at bind time, so it is the item's index when this holder was
        // last bound.
        holder.onClick { onItemClick(holder.itemView,it,position) }
    }

    /* ------------------------------------------- Override Interface ---------------------------------------------- */
    fun onItemClick(code:(View, UserModel,Int)->Unit){ onItemClick = code }
}
