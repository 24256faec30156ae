/*
 * Shows a scanned coupon's details and lets the user confirm using it. The JSON text passed in the
 * arguments is parsed and handed to the view model, and `onSetData` then fills the card, owner and
 * point views from its "data" object. Confirm disables itself and observes the LiveData returned
 * by `callPostCouponsUse`. An alert re-enables the button, while a non-null success value opens
 * the success screen with the current data. QR scanner results are appended to the reference
 * field, and the field's text listener forwards every change to `changeRef`.
 */
package evbevo.daylyshop.view.ui.home.scanqr.coupon

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import ch.peldador.lib.core.utils.extensions.optString
import ch.peldador.lib.core.utils.extensions.setImageUrl
import ch.peldador.lib.core.utils.extensions.toPx
import ch.peldador.lib.core.utils.widget.MyButton
import ch.peldador.lib.core.utils.widget.MyEditText
import ch.peldador.lib.core.utils.widget.MyTextView
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.RoundedCornersTransformation
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.utils.extensions.toMaskFormat
import evbevo.daylyshop.view.ui.home.scanqr.common.CommonScannerActivity
import evbevo.daylyshop.view.ui.home.scanqr.success.HomeScanQrSuccessFragment
import evbevo.daylyshop.viewmodel.home.scanqr.coupon.HomeScanQrCouponViewModel

class HomeScanQrCouponFragment : BaseFragment<HomeScanQrCouponViewModel>() {
    companion object {
        val TAG = HomeScanQrCouponFragment::class.java.simpleName
        var BUNDLE_DATA = "BUNDLE_DATA"
            private set
        /**
         * The string is stored as is; `onSetUpInstance` parses it as a JSON object, so callers
         * must pass JSON object text.
         */
        fun getBundle(data: String): Bundle {
            val bundle = Bundle()
            bundle.putString(BUNDLE_DATA, data)
            return bundle
        }
    }

    override fun onCreateViewModel() = HomeScanQrCouponViewModel::class.java

    override fun onLoadLayout() = R.layout.home_scan_qr_coupon_fragment

    override fun onSetUpInstance() {
        // A missing argument becomes "{}", an empty object, so `onSetData` has no "data" key and
        // the views stay unfilled.
        vm.setData(Gson().fromJson(arguments?.getString(BUNDLE_DATA) ?: "{}", JsonObject::class.java))
    }

    override fun onSetUpViews() {
        // Pan mode shifts the window when the keyboard opens instead of resizing the layout.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        ViewCompat.setElevation(requireView().findViewById<Toolbar>(R.id.toolbar), 4F.toPx(context!!))
        ViewCompat.setElevation(requireView().findViewById<ConstraintLayout>(R.id.clRef), 8F.toPx(context!!))

        // The point labels use the last stored user's profile, for example `total_x` formatted
        // with its `pointName`.
        Users.getInstance(context!!).getLastUser().run {
            requireView().findViewById<MyTextView>(R.id.tvTitlePoint).setText(
                String.format(getString(R.string.total_x), profile.pointName)
            )

            requireView().findViewById<MyTextView>(R.id.tvTitlePointUnit).setText(profile.pointUnitName)
        }
    }

    override fun onSetUpListeners() {
        requireView().findViewById<MyTextView>(R.id.btBack).setOnClickListener {
            onBack()
        }

        // This also fires for the `setText` in `onActivityResult`, so scanned references reach the
        // view model the same way as typed ones.
        requireView().findViewById<MyEditText>(R.id.etRef).addTextChangedListener() {
            vm.changeRef(it)
        }

        requireView().findViewById<MyTextView>(R.id.btCancel).setOnClickListener {
            onBack()
        }

        requireView().findViewById<MyButton>(R.id.btConfirm).setOnClickListener() {
            requireView().findViewById<MyButton>(R.id.btConfirm).run {
                // The button is disabled before the request starts so repeated taps cannot send it
                // twice; only the `onShowAlert` observer turns it back on.
                isEnabled = false
            }

            // Each value emitted by the returned LiveData is passed back to the view model, with
            // this fragment as lifecycle owner.
            vm.callPostCouponsUse(context!!).observe(this@HomeScanQrCouponFragment, Observer {
                vm.callPostCouponsUseResponse(context!!, it)
            })
        }

        requireView().findViewById<MyButton>(R.id.btQR).setOnClickListener {
            val intent = Intent(context, CommonScannerActivity::class.java)
            startActivityForResult(intent, CommonScannerActivity.REQUEST_CODE)
        }
    }

    override fun onObserveViewModel() {
        vm.onSetData.observe(this, Observer { data ->
            if (!data.has("data")) {
                return@Observer
            }

            data.getAsJsonObject("data").let {
                requireView().findViewById<ImageView>(R.id.ivImage).apply {
                    val options = RequestOptions().apply {
                        placeholder(R.drawable.shape_grey_top_conner)
                        error(R.drawable.shape_grey_top_conner)
                        centerCrop()
                        // A 16dp radius in pixels rounds only the top corners, matching the
                        // top-cornered placeholder and error shape.
                        transform(RoundedCornersTransformation(16f.toPx(this@HomeScanQrCouponFragment.context!!).toInt(), 0, RoundedCornersTransformation.CornerType.TOP))
                    }

                    setImageUrl(it.optString("image"), options)
                }

                requireView().findViewById<MyTextView>(R.id.tvCouponDesc).setText(it.optString("title"))
                requireView().findViewById<MyTextView>(R.id.tvCouponStatus).setText(it.optString("statusText"))
                requireView().findViewById<MyTextView>(R.id.tvFullName).setText(it.optString("fullName"))
                // The mask groups the account number into four blocks of four, for example
                // "1234567812345678" as "1234 5678 1234 5678".
                requireView().findViewById<MyTextView>(R.id.tvCard).setText(it.optString("accountNumber").toMaskFormat("[----] [----] [----] [----]"))
                requireView().findViewById<MyTextView>(R.id.tvMobile).setText(it.optString("phoneNumber").toMaskFormat("[---] [---] [----]"))
                // The remaining points are passed as the raw string from the JSON.
                requireView().findViewById<MyTextView>(R.id.tvPoint).setTextNumberAnimate(it.optString("pointRemain"))
            }
        })

        vm.onLoading.observe(this, Observer {
            showLoading(it)
        })

        vm.onShowAlert.observe(this, Observer {
            // An alert means the request ended without success, so confirm is enabled again for a
            // retry.
            requireView().findViewById<MyButton>(R.id.btConfirm).run {
                isEnabled = true
            }

            showAlert(requireView(), it)
        })

        vm.onPostCouponsUseSuccess.observe(this, Observer {
            // A null success value is ignored, so no navigation happens.
            it ?: return@Observer

            // The whole `onSetData` object, not only its "data" member, is forwarded to the
            // success screen, with this fragment's destination id as the third argument.
            vm.onSetData.value!!.let {
                goto(
                    R.id.homeScanQrSuccessFragment,
                    HomeScanQrSuccessFragment.getBundle(it),
                    R.id.homeScanQrCouponFragment
                )
            }
        })
    }

    override fun onBack() {
        // The back button, the cancel button and this override all lead here, so leaving always
        // asks for confirmation first.
        showConfirm(getString(R.string.do_you_want_cancel_transaction)) {
            back()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is the QR button's; resultCode is not checked, so any result that
        // carries an Intent is appended.
        if (requestCode == CommonScannerActivity.REQUEST_CODE && data != null) {

            // Append the scanned reference to the ones already entered, comma-separated
            var ref = requireView().findViewById<MyEditText>(R.id.etRef).text.toString()
            // With "A1" in the field and a result of "B2", the text becomes "A1, B2"; with an
            // empty field it becomes just "B2".
            ref += (if (ref.length > 0) ", " else "") + data.getStringExtra("result")

            requireView().findViewById<MyEditText>(R.id.etRef).setText(ref)
        }
    }

    override fun onViewReady() {

    }

}
