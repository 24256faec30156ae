package evbevo.daylyshop.utils.widget

import android.content.Context
import android.util.AttributeSet

import evbevo.daylyshop.utils.TaskUtils

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

/**
 * Camera preview that decodes QR codes from its frames (ZBar) and reports a code at most once per
 * the delay its caller gives, scanning on between reports.
 */
class ScanQrCameraView(context: Context, attrs: AttributeSet? = null) :
    ZBarScannerView(context, attrs), ZBarScannerView.ResultHandler {

    private var delayToNext = DEFAULT_DELAY
    private var listener: ((String) -> Unit)? = null

    fun setOnScanQrCameraViewListener(delayToNext: Long = DEFAULT_DELAY, listener: (String) -> Unit) {
        this.delayToNext = delayToNext
        this.listener = listener
    }

    fun start() {
        setResultHandler(this)
        startCamera()
    }

    fun stop() {
        stopCamera()
    }

    override fun handleResult(result: Result) {
        TaskUtils.run(delayToNext) { listener?.invoke(result.contents ?: "") }
        resumeCameraPreview(this)
    }

    companion object {
        private const val DEFAULT_DELAY = 1000L
    }
}
