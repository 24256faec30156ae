package ch.peldador.lib.core.utils.base

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class BaseDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        // Reuse a dialog already registered under the same tag so it is not added twice; another
        // kind of fragment under that tag is no such dialog.
        var findDialogFragment: BaseDialogFragment = this
        if (manager != null) {
            val fragments =
                manager.fragments ?: listOf()
            for (f in fragments) {
                if (f.tag == tag && f is BaseDialogFragment) findDialogFragment = f
            }
        }
        if (!findDialogFragment.isVisible && !findDialogFragment.isAdded) {
            val ft = manager?.beginTransaction()
            ft?.add(this, tag)
            // Allowing state loss avoids a throw when shown after state is saved; the add may then
            // be lost.
            ft?.commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Same rule for dismissal after state is saved.
        super.dismissAllowingStateLoss()
    }
}
