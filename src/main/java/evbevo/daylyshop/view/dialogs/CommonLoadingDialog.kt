/*
 * A dialog fragment that shows the common_loading_dialog layout, made through newInstance, with
 * TAG as a fixed fragment tag for callers.
 */
package evbevo.daylyshop.view.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.base.BaseDialogFragment

/**
 * A spinner shown while a request runs; the user cannot dismiss it.
 */
class CommonLoadingDialog : BaseDialogFragment() {

    companion object {
        val TAG: String = CommonLoadingDialog::class.java.simpleName

        fun newInstance(): CommonLoadingDialog = CommonLoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so back presses and outside touches don't
        // close it; whoever shows it must dismiss it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.common_loading_dialog, container, false)
    }
}
