/*
 * Fills one list row from a UserModel: admin first name, role name, and an icon drawn from that
 * name, the model's color and a bold font. Tapping the root layout passes the bound model to the
 * callback set through onClick, so that callback must be registered before a bound row is tapped.
 */
package evbevo.daylyshop.view.ui.auth.manage

import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import ch.peldador.lib.core.utils.base.BaseViewHolder
import ch.peldador.lib.core.utils.widget.MyTextView

import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.utils.extensions.setImageTextDrawable

class AuthManageViewHolder(itemViewGroup: ViewGroup) :
    BaseViewHolder<UserModel>(itemViewGroup, R.layout.auth_manage_view_holder) {

    /**
     * Stays uninitialised until onClick is called, and a tap before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onClick: (UserModel) -> Unit

    override fun onBind(item: UserModel?) {
        // A null item throws NullPointerException here, and after this line item is smart-cast to
        // non-null.
        item!!
        itemView.apply {
            findViewById<MyTextView>(R.id.tvUserName).text = item.profile.adminFirstName
            findViewById<MyTextView>(R.id.tvRole).text = item.profile.roleName
            findViewById<ImageView>(R.id.ivUserIcon).setImageTextDrawable(
                item.profile.adminFirstName,
                item.color,
                ResourcesCompat.getFont(context!!, R.font.font_noto_bold)
            )
            // Each bind replaces the listener, so a recycled row reports the item it currently
            // shows.
            findViewById<ConstraintLayout>(R.id.clRoot).setOnClickListener {
                onClick(item)
            }
        }
    }

    fun onClick(code: (UserModel) -> Unit) {
        this.onClick = code
    }

}
