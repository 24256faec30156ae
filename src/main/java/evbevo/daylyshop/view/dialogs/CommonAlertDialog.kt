/*
 * Shows a bottom-sheet alert with a title and one confirm button that runs an action supplied by
 * the caller and then closes the sheet. The caller creates it with newInstance, sets title and
 * registers the action through onConfirm before the sheet is shown, because onViewCreated copies
 * title into the view once and the click handler calls the lateinit action. Back presses and
 * outside taps do not close it, so the confirm button is the only way out.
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
class CommonAlertDialog : BottomSheetDialogFragment() {
    private lateinit var onConfirm: () -> Unit
    var title = ""

    companion object {
        val Tag: String = CommonAlertDialog::class.java.simpleName

        fun newInstance(): CommonAlertDialog {
            val f = CommonAlertDialog()
            f.arguments = Bundle()
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCancelable = false
        initInstance(view)
    }

    private fun initInstance(view: View) {
        requireView().findViewById<MyTextView>(R.id.tvTitleToolbar).text = title
        requireView().findViewById<MyButton>(R.id.btConfirm).setOnClickListener {
            onConfirm.invoke()
            dismiss()
        }

    }

    fun onConfirm(code: () -> Unit) {
        onConfirm = code
    }
}
