/*
 * Runs a camera QR scan and returns the first result to the calling activity. Each onResume asks
 * Dexter for the camera permission. A grant starts the camera after a short delay. Every third
 * check that ends without a grant or a rationale instead offers a shortcut to the app's settings
 * page. onPause stops the camera, so the resume check runs again before each new scan session. A
 * scan puts its value in the result intent and finishes the host activity.
 */
package evbevo.daylyshop.view.ui.home.scanqr.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.viewmodel.home.scanqr.common.CommonScannerViewModel
import kotlinx.android.synthetic.main.common_scanner_fragment.*

class CommonScannerFragment : BaseFragment<CommonScannerViewModel>()
{
    override fun onLoadLayout() = R.layout.common_scanner_fragment
    override fun onCreateViewModel() = CommonScannerViewModel::class.java
    override fun onSetUpInstance()
    {
    }

    override fun onSetUpViews()
    {
    }

    override fun onSetUpListeners()
    {
        btBack.setOnClickListener {
            onBack()
        }
        // The first scan ends the screen: the value goes under the "result" extra with RESULT_OK,
        // and the host finishes, so the caller reads it in onActivityResult.
        scannerCameraView.setOnScanQrCameraViewListener {
            activity?.apply {
                val returnIntent = Intent()
                returnIntent.putExtra("result", it)
                setResult(Activity.RESULT_OK, returnIntent)
            }
            activity?.finish()
        }
    }

    // After the base class handles this callback, the camera is started again.
    override fun onError401RequestTimeSuccess()
    {
        super.onError401RequestTimeSuccess()
        startCamera()
    }

    override fun onViewReady()
    {
    }

    override fun onObserveViewModel()
    {
    }

    override fun onResume()
    {
        super.onResume()
        // The check runs on every resume, so the settings shortcut also works when the user
        // returns from the settings screen.
        checkCameraPermission(flCameraMask)
    }

    override fun onPause()
    {
        super.onPause()
        // Stopping here pairs with the delayed start, so the camera only runs while the fragment
        // is in the foreground.
        scannerCameraView?.stop()
    }

    // After repeated checks without a grant, the user is sent to the app settings instead
    private var countOnPermissionDenied = 0
    private fun checkCameraPermission(rootView: View)
    {
        // Example: the first and second checks without a grant reach Dexter, and the third sees 3
        // > 2 and shows the settings prompt instead.
        countOnPermissionDenied += 1
        if (countOnPermissionDenied>2)
        {
            showOpenSetting(rootView, getString(R.string.please_open_camera_permission)) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity?.packageName, null)
                activity?.startActivity(intent)
            }
            // Resetting lets the next two checks ask through Dexter again before the prompt
            // returns.
            countOnPermissionDenied = 0
            return
        }
        val permissionListener: PermissionListener = object : PermissionListener
        {
            override fun onPermissionGranted(response: PermissionGrantedResponse?)
            {
                countOnPermissionDenied = 0
                // If hasShowAlertMessage returns true, starting the camera is left to the block
                // passed to it; otherwise the camera starts directly.
                val showAlert = hasShowAlertMessage {
                    startCamera()
                }
                if (!showAlert)
                {
                    startCamera()
                }
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?)
            {
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?)
            {
                // A rationale resets the count and continues the request, so only silent denials
                // count toward the settings prompt.
                countOnPermissionDenied = 0
                token?.continuePermissionRequest()
            }
        }
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(permissionListener).check()
    }

    fun startCamera()
    {
        // The 500 ms delay defers the start, and the second safe call re-reads the view when the
        // runnable runs, skipping the start if it is null by then.
        scannerCameraView?.postDelayed({
            scannerCameraView?.start()
        },500)
    }

}
