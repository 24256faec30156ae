/*
 * Robolectric tests for the coupon screen, reached in setUp by scanning CPN-0001 from the scanner.
 * One test uses the coupon and checks the success screen. It then returns to the scanner and scans
 * the same coupon again, expecting it marked used, a second use refused with the server's message,
 * and Confirm still enabled. The other test checks that a reference read through the QR button
 * lands in the reference field.
 */
package evbevo.daylyshop.view.ui.home.scanqr.coupon

import android.view.View
import android.widget.EditText
import android.widget.TextView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.closeSnackbar
import evbevo.daylyshop.confirmDialog
import evbevo.daylyshop.launchStaffAtScanner
import evbevo.daylyshop.scanReference
import evbevo.daylyshop.screen
import evbevo.daylyshop.show
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.tap
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScanQrCouponFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = launchStaffAtScanner()
        scanCoupon()
    }

    /**
     * Shared by setUp and usesTheCouponOnce, which calls it again from the scanner after the first
     * use.
     */
    private fun scanCoupon() {
        activity.screen().requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView).show("CPN-0001")
        activity.waitFor(R.id.homeScanQrCouponFragment)
    }

    private fun view() = activity.screen().requireView()

    private fun text(id: Int) = view().findViewById<TextView>(id).text.toString()

    @Test
    fun usesTheCouponOnce() {
        assertEquals("กาแฟฟรี 1 แก้ว", text(R.id.tvCouponDesc))
        assertEquals("พร้อมใช้งาน", text(R.id.tvCouponStatus))
        assertEquals("มานี มีนา", text(R.id.tvFullName))
        view().tap(R.id.btConfirm)
        activity.waitFor(R.id.homeScanQrSuccessFragment)
        assertEquals(activity.getString(R.string.coupon_use), text(R.id.tvDesc))
        assertEquals("กาแฟฟรี 1 แก้ว", text(R.id.tvDesc2))

        view().tap(R.id.fabScanQr)
        activity.waitFor(R.id.homeScanQrFragment)
        // settle(2100) waits past the scanner's delay for a repeated code; the same coupon shown
        // sooner would be ignored.
        Host.settle(2100)
        scanCoupon()
        // The status must now reflect the first use, made on the earlier visit to this screen.
        assertEquals("ใช้แล้ว", text(R.id.tvCouponStatus))
        view().tap(R.id.btConfirm)
        Host.until { activity.snackbar() != null }
        assertEquals("คูปองนี้ถูกใช้ไปแล้ว", activity.snackbar())
        // Confirm is enabled again after the refused use.
        assertTrue(view().findViewById<View>(R.id.btConfirm).isEnabled)
    }

    @Test
    fun aScannedReferenceIsAddedToTheField() {
        view().tap(R.id.btQR)
        // With an empty field, the scanned reference becomes the whole text with no separator. The
        // earn-point test covers appending to existing text.
        activity.scanReference("REF-9")
        assertEquals("REF-9", view().findViewById<EditText>(R.id.etRef).text.toString())
    }
}
