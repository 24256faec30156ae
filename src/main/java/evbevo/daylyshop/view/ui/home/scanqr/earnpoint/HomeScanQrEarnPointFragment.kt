/*
 * Shows the account data handed in as a JSON string so that points can be submitted for it. The
 * string is parsed and passed to the view model; the "data" object then fills in the name, the
 * masked card and phone numbers and the point balance. The labels and unit names come from the
 * profile of the last stored user. Text typed into the amount and reference fields goes to the
 * view model, whose validity result turns the confirm button on or off. After a successful submit
 * the screen moves to the success screen, and leaving asks the user to confirm first.
 */
package evbevo.daylyshop.view.ui.home.scanqr.earnpoint

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.Animation
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import ch.peldador.lib.core.utils.extensions.optString
import ch.peldador.lib.core.utils.extensions.setTextHtml
import ch.peldador.lib.core.utils.extensions.toPx
import ch.peldador.lib.core.utils.widget.MyButton
import ch.peldador.lib.core.utils.widget.MyEditText
import ch.peldador.lib.core.utils.widget.MyTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.utils.extensions.toMaskFormat
import evbevo.daylyshop.view.ui.home.scanqr.common.CommonScannerActivity
import evbevo.daylyshop.view.ui.home.scanqr.success.HomeScanQrSuccessFragment
import evbevo.daylyshop.viewmodel.home.scanqr.earnpoint.HomeScanQrEarnPointViewModel

class HomeScanQrEarnPointFragment : BaseFragment<HomeScanQrEarnPointViewModel>() {

    companion object {
        val TAG = HomeScanQrEarnPointFragment::class.java.simpleName
        /**
         * Argument key that both getBundle and onSetUpInstance use, so writing and reading the
         * argument always agree on the key.
         */
        var BUNDLE_DATA = "BUNDLE_DATA"
            private set

        /**
         * The data is expected to be a JSON object string, because onSetUpInstance parses it with
         * Gson into a JsonObject.
         */
        fun getBundle(data: String): Bundle {
            return Bundle().apply {
                putString(BUNDLE_DATA, data)
            }
        }
    }

    override fun onCreateViewModel(): Class<HomeScanQrEarnPointViewModel> {
        return HomeScanQrEarnPointViewModel::class.java
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onSetUpInstance() {
        // With no argument the fallback "{}" parses to an empty object, which has no "data" key,
        // so the onSetData handler returns before touching any field.
        val data = arguments?.getString(BUNDLE_DATA) ?: "{}"
        vm.setData(Gson().fromJson(data, JsonObject::class.java))
    }

    @SuppressLint("RestrictedApi")
    override fun onSetUpViews() {
        // Pan mode shifts the window so the focused amount field stays visible above the keyboard,
        // instead of resizing the layout.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            ViewCompat.setElevation(it, 4f.toPx(requireContext()))
        }

        requireView().findViewById<ConstraintLayout>(R.id.clRef).let {
            ViewCompat.setElevation(it, 8f.toPx(requireContext()))
        }

        // Each label below is built from this user's profile, so the point and spending names
        // follow that user's settings rather than fixed text.
        val user = Users.getInstance(requireContext()).getLastUser()
        requireView().findViewById<MyTextView>(R.id.tvTitleToolbar).text =
            String.format(getString(R.string.get_x), user.profile.pointName)
        requireView().findViewById<MyTextView>(R.id.tvAmount).let {
            it.setTextHtml(
                String.format(
                    getString(R.string.input_amount),
                    user.profile.spendingName
                )
            )
        }
        requireView().findViewById<MyTextView>(R.id.tvIconKeyBoard).text =
            "${user.profile.spendingUnitName} {md-keyboard 24sp}"
        requireView().findViewById<MyTextView>(R.id.tvTitlePoint).text =
            String.format(getString(R.string.total_x), user.profile.pointName)
        requireView().findViewById<MyTextView>(R.id.tvTitlePointUnit).text =
            user.profile.pointUnitName
    }

    override fun onSetUpListeners() {
        requireView().findViewById<MyTextView>(R.id.btBack).setOnClickListener {
            onBack()
        }

        requireView().findViewById<MyTextView>(R.id.btCancel).setOnClickListener {
            onBack()
        }

        requireView().findViewById<MyEditText>(R.id.etAmount).apply {
            // Every edit goes to the view model, which answers through onAmountValid, so the
            // confirm button follows each keystroke.
            addTextChangedListener {
                vm.changeAmount(it)
            }
        }

        requireView().findViewById<MyEditText>(R.id.etRef).apply {
            addTextChangedListener {
                vm.changeRef(it)
            }
        }

        requireView().findViewById<MyButton>(R.id.btConfirm).setOnClickListener {
            // The button is disabled before the request starts so that repeated taps do not send a
            // second submit; onShowAlert enables it again.
            requireView().findViewById<MyButton>(R.id.btConfirm).isEnabled = false
            vm.callPostPointsSubmit(requireContext()).observe(this) { ui ->
                vm.callPostPointsSubmitResponse(requireContext(), ui)
            }
        }


        // The scanned text comes back through onActivityResult, which matches the same
        // REQUEST_CODE.
        requireView().findViewById<MyButton>(R.id.btQR).setOnClickListener {
            startActivityForResult(
                Intent(context, CommonScannerActivity::class.java),
                CommonScannerActivity.REQUEST_CODE
            )
        }
    }

    override fun onObserveViewModel() {
        vm.onSetData.observe(this) { json ->
            if (!json.has("data")) {
                return@observe
            }

            val data = json.getAsJsonObject("data")

            requireView().findViewById<MyTextView>(R.id.tvFullName).text =
                data.optString("fullName")
            requireView().findViewById<MyTextView>(R.id.tvCard).text =
                data.optString("accountNumber").toMaskFormat("[----] [----] [----] [----]")
            requireView().findViewById<MyTextView>(R.id.tvMobile).text =
                data.optString("phoneNumber").toMaskFormat("[---] [---] [----]")
            requireView().findViewById<MyTextView>(R.id.tvPoint).setTextNumberAnimate(
                data.optString("pointRemain")
            )
        }

        vm.onAmountValid.observe(this) {
            requireView().findViewById<MyButton>(R.id.btConfirm).isEnabled = it
        }

        vm.onLoading.observe(this) {
            showLoading(it)
        }

        vm.onShowAlert.observe(this) {
            // After an alert, such as a failed submit, the button goes back to the last amount
            // validity, and a validity that was never set counts as false.
            requireView().findViewById<MyButton>(R.id.btConfirm).isEnabled = vm.onAmountValid.value ?: false
            showAlert(requireView(), it)
        }

        vm.onPostPointsSubmitSuccess.observe(this) {
            // A null response is skipped, so navigation happens only when a response is present.
            // The success screen receives both the data set at startup and that response.
            it ?: return@observe
            goto(
                R.id.homeScanQrSuccessFragment,
                HomeScanQrSuccessFragment.getBundle(vm.onSetData.value!!, it),
                R.id.homeScanQrEarnPointFragment
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // post delays the focus and keyboard request until the view has finished its pending
        // layout pass, so the field can actually take focus when the screen resumes.
        requireView().findViewById<MyEditText>(R.id.etAmount).post {
            requireView().findViewById<MyEditText>(R.id.etAmount) ?: return@post
            requireView().findViewById<MyEditText>(R.id.etAmount).requestFocus()
            showSoftInput(requireView().findViewById<MyEditText>(R.id.etAmount))
        }
    }

    override fun onBack() {
        // Back navigation runs only inside the confirm callback, so dismissing the dialog leaves
        // the transaction screen open.
        showConfirm(getString(R.string.do_you_want_cancel_transaction)) {
            back()
        }
    }

    override fun onLoadLayout(): Int {
        return R.layout.home_scan_qr_earn_point_fragment
    }

    // Appends the scanned QR result to the existing reference text
    @SuppressLint("BinaryOperationInTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code must match the one passed to startActivityForResult for the scanner.
        if (requestCode == CommonScannerActivity.REQUEST_CODE && data != null) {
            val ref = requireView().findViewById<MyEditText>(R.id.etRef).text.toString()
            // The new result is joined with a comma only when text is already there. For example,
            // ref "A1" plus result "B2" gives "A1, B2", while an empty ref gives just "B2".
            val allRef =
                ref + (if (ref.isNotEmpty()) ", " else "") + data.getStringExtra("result")
            requireView().findViewById<MyEditText>(R.id.etRef).setText(allRef)
        }
    }

    override fun onViewReady() {

    }
}
