/*
 * Shows a bottom-sheet confirmation with a title, a confirm button that runs an action supplied by
 * the caller before closing, and a cancel control that only closes. title, textButtonConfirm and
 * the onConfirm action must all be set before the view is created, because initInstance reads them
 * once from onViewCreated. Unlike the alert dialog, this sheet stays cancelable.
 */
package evbevo.daylyshop.view.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ch.peldador.lib.core.utils.widget.MyButton
import ch.peldador.lib.core.utils.widget.MyTextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import evbevo.daylyshop.R

@SuppressLint("ValidFragment")
class CommonConfirmDialog : BottomSheetDialogFragment() {
    /**
     * Must be registered through onConfirm before the confirm button is tapped, or reading the
     * lateinit field throws.
     */
    private lateinit var onConfirm: () -> Unit
    var title = ""
    var textButtonConfirm = ""

    companion object {
        val Tag: String = CommonConfirmDialog::class.java.simpleName

        fun newInstance(): CommonConfirmDialog {
            val f = CommonConfirmDialog()
            f.arguments = Bundle()
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initInstance(view)
    }

    private fun initInstance(view: View) {
        requireView().findViewById<MyTextView>(R.id.tvTitleToolbar).text = title
        // An empty textButtonConfirm keeps the label the layout gives the confirm button.
        if (textButtonConfirm.isNotEmpty()) {
            requireView().findViewById<MyButton>(R.id.btConfirm).text = textButtonConfirm
        }

        requireView().findViewById<MyButton>(R.id.btConfirm).setOnClickListener {
            onConfirm.invoke()
            dismiss()
        }

        // Cancel closes the sheet without calling the confirm action.
        requireView().findViewById<MyTextView>(R.id.btCancel).setOnClickListener {
            dismiss()
        }
    }

    fun onConfirm(code: () -> Unit) {
        onConfirm = code
    }
}
