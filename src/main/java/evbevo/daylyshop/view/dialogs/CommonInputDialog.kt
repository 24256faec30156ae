/*
 * Shows a bottom sheet with a title, one text field and a confirm button, and hands the typed text
 * to a caller-supplied callback. The caller creates it with newInstance, sets title, and registers
 * onConfirm and onClose before the callbacks can fire, since both are lateinit. Once the view
 * exists, the title is copied in and the button's enabled state follows the input's validity. Each
 * resume focuses the field and raises the keyboard after a delay. Cancelling or dismissing clears
 * the field first, and only cancelling calls the close callback.
 */
package evbevo.daylyshop.view.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import evbevo.daylyshop.R
import kotlinx.android.synthetic.main.common_input_dialog.view.*

class CommonInputDialog : BottomSheetDialogFragment() {

    // Receives the raw field text when the button is pressed; the sheet is not dismissed here, so
    // closing is left to the callback.
    private lateinit var onConfirm: (String) -> Unit
    private lateinit var onClose: () -> Unit

    // Read only once in initInstance, so changing it after the view is created does not update the
    // toolbar.
    var title: String = ""

    companion object {
        val Tag: String = CommonInputDialog::class.java.simpleName
        fun newInstance(): CommonInputDialog =
            CommonInputDialog().apply {
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built from it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.common_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance(view)
    }

    private fun initInstance(view: View) {
        requireView().tvTitleToolbar.text = title

        // Starts disabled because the field begins empty and no text change has fired yet.
        requireView().btConfirm.isEnabled = false
        requireView().etInput.addTextChangedListener {
            // Enabled only for 1 to 16 ASCII letters or digits: "abc12" enables the button, while
            // "ab c" or a 17-character string disables it.
            requireView().btConfirm.isEnabled = it.matches("^[a-zA-Z0-9]{1,16}+$".toRegex())
        }

        requireView().btConfirm.setOnClickListener {
            onConfirm(requireView().etInput.text.toString())
        }

    }


    fun onConfirm(code: (String) -> Unit) {
        onConfirm = code
    }

    fun onClose(code: () -> Unit) {
        onClose = code
    }


    private fun showSoftKeyboard(view: View) {
        // Waits 500 ms before focusing. The sheet is then forced to expanded, which needs the
        // dialog to be a BottomSheetDialog with a design_bottom_sheet view; a sheet closed
        // meanwhile has no dialog, and nothing is done.
        view.postDelayed({
            if (view.requestFocus() == true) {
                val bottomSheetDialog = dialog as? BottomSheetDialog ?: return@postDelayed
                val sheetInternal =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                BottomSheetBehavior.from(sheetInternal!!).state =
                    BottomSheetBehavior.STATE_EXPANDED
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 500)
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cleared before super, so a later showing of the same instance starts empty.
        requireView().etInput?.setText("")
        super.onCancel(dialog)
        onClose()
    }

    override fun dismiss() {
        requireView().etInput?.setText("")
        super.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen refocuses the field and raises the
        // keyboard again.
        showSoftKeyboard(requireView().etInput)
    }
}
