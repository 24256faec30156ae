package evbevo.daylyshop.utils.base

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

open class BaseDialogFragment: DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        // If a dialog with the same tag exists, its state decides whether to add. Another kind of
        // fragment under that tag does not count.
        var findDialog = this
        for (dialog in manager.fragments){
            if(dialog.tag == tag && dialog is BaseDialogFragment)
                findDialog = dialog
        }

        if(!findDialog.isVisible && !findDialog.isAdded) {

            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            // Allows showing after state is saved without throwing, but the dialog may not come
            // back after a restore.
            ft.commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Same state-loss rule as show.
        super.dismissAllowingStateLoss()
    }
}
