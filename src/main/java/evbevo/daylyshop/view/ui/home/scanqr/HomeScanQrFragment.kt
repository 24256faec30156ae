/*
 * Scans QR codes with the camera, or takes a typed code through an input dialog, and posts it
 * through the view model. Replies arrive on onPostQrCodeSuccess, whose "type" field picks the
 * earn-point or coupon screen; any other type shows an unsupported alert. Scanning is started by
 * startCamera after a 500 ms delay. It is stopped in onPause and when the dialog opens, and
 * restarted after alerts, after the dialog closes and after a successful 401 retry. Camera
 * permission is checked on every resume, and a counter turns the third check without a reset into
 * a settings prompt.
 */
package evbevo.daylyshop.view.ui.home.scanqr

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import ch.peldador.lib.core.utils.widget.MyTextView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.view.dialogs.CommonInputDialog
import evbevo.daylyshop.view.ui.home.scanqr.coupon.HomeScanQrCouponFragment
import evbevo.daylyshop.view.ui.home.scanqr.earnpoint.HomeScanQrEarnPointFragment
import evbevo.daylyshop.viewmodel.home.scanqr.HomeScanQrViewModel

class HomeScanQrFragment : BaseFragment<HomeScanQrViewModel>() {
    /**
     * The same dialog instance is reused for every manual entry, so its confirm and close
     * callbacks are set once here.
     */
    private val mInputDialog = CommonInputDialog.newInstance()

    /**
     * Counts permission checks since the last grant, rationale or settings prompt. A denial leaves
     * it unchanged.
     */
    private var countOnPermissionDenied = 0

    override fun onCreateViewModel(): Class<HomeScanQrViewModel> = HomeScanQrViewModel::class.java

    override fun onSetUpInstance() {
        val mContext = context!!
        mInputDialog.apply {
            title = mContext.getString(R.string.enter_code_card_id_mobile_coupon)
            // Each confirm adds a new observer, owned by the dialog, on the LiveData returned for
            // the typed data, and passes the non-null result to callPostQrCodeManualResponse.
            onConfirm { data ->
                vm.callPostQrCodeManual(mContext, data).observe(this, { result ->
                    vm.callPostQrCodeManualResponse(mContext, result!!)
                })
            }
            onClose {
                startCamera()
                // Re-enables the link that was disabled when the dialog was opened.
                view?.findViewById<MyTextView>(R.id.tvCannotScanQr)?.isEnabled = true
            }
        }
    }

    override fun onSetUpViews() {
        val lastUser = Users.getInstance(context!!).getLastUser()

        // Inserts the last user's point name into the description format string.
        requireView().findViewById<MyTextView>(R.id.tvDesc).text =
            String.format(getString(R.string.scan_qr_code_desc), lastUser.profile.pointName)

        // line
        (requireView().findViewById<View>(R.id.vLine)).startAnimation(AlphaAnimation(1f, 0f).apply {
            // The line fades from opaque to transparent over 500 ms and back, without end, so one
            // full pulse takes 1 s.
            duration = 500
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        })
    }

    override fun onSetUpListeners() {
        requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView).apply {
            setOnScanQrCameraViewListener(2000) {
                // Empty scan results are dropped before anything is posted.
                if (it.isEmpty()) {
                    return@setOnScanQrCameraViewListener
                }
                vm.callPostQrCode(this@HomeScanQrFragment.context!!, it).observe(this@HomeScanQrFragment, { result ->
                    vm.callPostQrCodeResponse(this@HomeScanQrFragment.context!!, result!!)
                })
            }
        }

        requireView().findViewById<MyTextView>(R.id.tvCannotScanQr).setOnClickListener {
            // Disabling the link stops repeated taps from showing the dialog twice while it is
            // open. Alerts, dialog close and startCamera enable it again.
            it.isEnabled = false
            onStop()
            requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView)?.stop()
            mInputDialog.show(childFragmentManager, CommonInputDialog.Tag)
        }

        // Choosing any tab other than scan stores its id under PRESS_BOTTOM_BAR_IN_SCANQR_ID and
        // goes back. Returning true keeps the tap as a handled selection.
        requireView().findViewById<BottomNavigationView>(R.id.bnvBar).setOnNavigationItemSelectedListener {
            if (it.itemId != R.id.mnScanQr) {
                Cookie.getInstance(context!!)
                    .put(Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID, it.itemId.toString())
                back()
            }
            true
        }
    }

    override fun onObserveViewModel() {
        vm.onLoading.observe(this, { isLoading -> showLoading(isLoading!!) })
        // An open dialog is dismissed first so the alert is not hidden behind it. The camera is
        // then restarted, because it was stopped for manual entry.
        vm.onShowAlert.observe(this, { message ->
            if (mInputDialog.isAdded && mInputDialog.isVisible) {
                mInputDialog.dismiss()
                view?.findViewById<MyTextView>(R.id.tvCannotScanQr)?.isEnabled = true
            }

            showAlert(requireView(), message!!)
            startCamera()
        })
        vm.onPostQrCodeSuccess.observe(this, {
            // The value is set back to null after each handled reply, so a later delivery of the
            // same LiveData does not navigate or alert again.
            it ?: return@observe // null is no action

            // For example, a reply of {"type":"earnPoint", ...} dismisses any open dialog and
            // opens the earn-point screen, with the whole JSON text as its bundle.
            when(it["type"].asString) { // "type" is backend key
                "earnPoint" -> {
                    if (mInputDialog.isAdded && mInputDialog.isVisible) {
                        mInputDialog.dismiss()
                        view?.findViewById<MyTextView>(R.id.tvCannotScanQr)?.isEnabled = true
                    }
                    goto(R.id.homeScanQrEarnPointFragment, HomeScanQrEarnPointFragment.getBundle(it.toString()))
                    vm.onPostQrCodeSuccess.value = null
                    return@observe
                }
                "useCoupon" -> {
                    if (mInputDialog.isAdded && mInputDialog.isVisible) {
                        mInputDialog.dismiss()
                        view?.findViewById<MyTextView>(R.id.tvCannotScanQr)?.isEnabled = true
                    }
                    goto(R.id.homeScanQrCouponFragment, HomeScanQrCouponFragment.getBundle(it.toString()))
                    vm.onPostQrCodeSuccess.value = null
                    return@observe
                }
                else -> {} // enter when-else for running default code below
            }
            // Any type other than earnPoint or useCoupon falls through to here.
            showAlert(requireView(), getString(R.string.not_support_this_qr_code))
            startCamera()
            vm.onPostQrCodeSuccess.value = null
        })
    }

    override fun onViewReady() {
    }

    override fun onError401RequestTimeSuccess() {
        super.onError401RequestTimeSuccess()
        startCamera()
    }

    override fun onResume() {
        super.onResume()
        // Checking on every resume means that coming back from the settings screen requests the
        // permission again.
        checkCameraPermission(requireView().findViewById(R.id.flCameraMask))
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<ScanQrCameraView>(R.id.scannerCameraView)?.stop()
    }

    private fun checkCameraPermission(cameraMask: View) {
        countOnPermissionDenied ++
        if (countOnPermissionDenied > 2) {
            showOpenSetting(cameraMask, getString(R.string.please_open_camera_permission)) {
                activity?.startActivity(Intent().apply {
                    action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", activity?.packageName, null)
                })
            }
            countOnPermissionDenied = 0
            return
        }
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    countOnPermissionDenied = 0

                    // The camera starts either through the callback passed to hasShowAlertMessage
                    // or directly when that call returns false.
                    if (!hasShowAlertMessage {
                            startCamera()
                    }) {
                        startCamera()
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Resets the counter and continues the request so the system permission dialog
                    // can appear again.
                    countOnPermissionDenied = 0
                    token?.continuePermissionRequest()
                }
            }).check()
    }

    internal fun startCamera() {
        // The view is looked up again inside the delayed task because the fragment's view may be
        // gone after 500 ms.
        view?.findViewById<ScanQrCameraView>(R.id.scannerCameraView)?.postDelayed({
            view?.findViewById<ScanQrCameraView>(R.id.scannerCameraView)?.start()

            view?.findViewById<MyTextView>(R.id.tvCannotScanQr)?.isEnabled = true
        }, 500)
    }

    override fun onBack() {
        // Confirming sets the OPEN_SIGN_IN_ANOTHER_USER flag before restarting the app.
        showConfirm(getString(R.string.do_you_wath_to_close_app)) {
            Cookie.getInstance(context!!).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
            restartApp()
        }
    }

    override fun onLoadLayout() = R.layout.home_scan_qr_fragment
}
