/*
 * Robolectric tests for the QR scanner screen, each starting from Host.reset() and
 * launchStaffAtScanner. A code is fed in through show on the ScanQrCameraView, and each test waits
 * for the destination or snackbar that kind of code leads to. A customer code opens earn-point, a
 * coupon code opens the coupon screen, and another kind or an unknown code gives a snackbar. Two
 * tests cover the by-hand entry sheet: one checks its input rule and one cancels it at once.
 */
package evbevo.daylyshop.view.ui.home.scanqr

import android.widget.TextView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.advance
import evbevo.daylyshop.closeSnackbar
import evbevo.daylyshop.dialog
import evbevo.daylyshop.launchStaffAtScanner
import evbevo.daylyshop.screen
import evbevo.daylyshop.show
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.view.dialogs.CommonInputDialog
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.View

@RunWith(RobolectricTestRunner::class)
class HomeScanQrFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = launchStaffAtScanner()
    }

    /**
     * Looked up afresh on each call, since the current screen changes as the tests navigate.
     */
    private fun scanner() = activity.screen().requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView)

    private fun shown(id: Int) = activity.screen().requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aCustomersCodeOpensThePointsScreen() {
        scanner().show("CUS-0001")
        activity.waitFor(R.id.homeScanQrEarnPointFragment)
        // until rather than an assert, since the name may not be bound yet when waitFor returns.
        Host.until { shown(R.id.tvFullName) == "มานี มีนา" }
    }

    @Test
    fun aCouponsCodeOpensTheCouponScreen() {
        scanner().show("CPN-0001")
        activity.waitFor(R.id.homeScanQrCouponFragment)
        Host.until { shown(R.id.tvCouponDesc) == "กาแฟฟรี 1 แก้ว" }
    }

    @Test
    fun anotherTypeIsNotSupportedAndScanningGoesOn() {
        scanner().show("REG-0001")
        Host.until { activity.snackbar() != null }
        // A code of a kind the app does not support gives the app's own not_support_this_qr_code
        // string, not a server message.
        assertEquals(activity.getString(R.string.not_support_this_qr_code), activity.snackbar())
        // advance(2) moves past the scanner's delay after a result, so the next code shown is
        // taken.
        advance(2)
        scanner().show("CUS-0002")
        activity.waitFor(R.id.homeScanQrEarnPointFragment)
    }

    @Test
    fun anUnknownCodeShowsTheServersMessage_aCodeCountsOncePerDelay() {
        scanner().show("NO-SUCH-CODE")
        Host.until { activity.snackbar() != null }
        // For an unknown code the snackbar carries the server's own message text.
        assertEquals("ไม่พบข้อมูลของรหัสนี้", activity.snackbar())
        activity.closeSnackbar()
        // The same code shown again within the delay is ignored, so no snackbar appears even after
        // settle(300). After advance(2), the same code counts again and the snackbar returns.
        scanner().show("NO-SUCH-CODE")
        Host.settle(300)
        assertNull(activity.snackbar())
        advance(2)
        scanner().show("NO-SUCH-CODE")
        Host.until { activity.snackbar() != null }
    }

    @Test
    fun cannotScanTakesACodeByHand() {
        activity.screen().requireView().tap(R.id.tvCannotScanQr)
        val dialog = activity.screen().dialog<CommonInputDialog>().requireView()
        val confirm = dialog.findViewById<View>(R.id.btConfirm)
        // A number with a dash keeps Confirm disabled, while the same ten digits alone enable it.
        // That number then opens the earn-point screen for the customer checked below.
        dialog.type(R.id.etInput, "0898-765432")
        assertFalse(confirm.isEnabled)
        dialog.type(R.id.etInput, "0898765432")
        assertTrue(confirm.isEnabled)
        dialog.tap(R.id.btConfirm)
        activity.waitFor(R.id.homeScanQrEarnPointFragment)
        Host.until { shown(R.id.tvFullName) == "ปิติ ชูใจ" }
    }

    @Test
    fun closingTheCodeSheetAtOnceLeavesTheScanner() {
        activity.screen().requireView().tap(R.id.tvCannotScanQr)
        activity.screen().dialog<CommonInputDialog>().dialog!!.cancel()
        // Past the half second after which the sheet would take the focus.
        Host.settle(700)
        // An enabled tvCannotScanQr shows the scanner screen is usable again after the early
        // cancel.
        assertTrue(activity.screen().requireView().findViewById<View>(R.id.tvCannotScanQr).isEnabled)
    }
}
