/*
 * Robolectric tests for the earn-point screen, opened in setUp by scanning CUS-0001 and then
 * settling so the customer's details are in place. submit types an amount and the reference INV-7,
 * confirms, and waits on the success screen. The tests check the customer fields, which amounts
 * enable Confirm, the points given and the new balance. The stored result is read back through
 * call on the v2 qrcode and reports routes with sessionToken(). The remaining tests cover how a
 * scanned reference joins the field and both ways off the success screen.
 */
package evbevo.daylyshop.view.ui.home.scanqr.earnpoint

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.advance
import evbevo.daylyshop.call
import evbevo.daylyshop.launchStaffAtScanner
import evbevo.daylyshop.scanReference
import evbevo.daylyshop.screen
import evbevo.daylyshop.sessionToken
import evbevo.daylyshop.show
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScanQrEarnPointFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = launchStaffAtScanner()
        activity.screen().requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView).show("CUS-0001")
        activity.waitFor(R.id.homeScanQrEarnPointFragment)
        Host.settle(1000)
    }

    private fun view() = activity.screen().requireView()

    private fun text(id: Int) = view().findViewById<TextView>(id).text.toString()

    /**
     * Leaves the test on the success screen after a further settle(1000), so callers can read
     * tvDesc2 and tvDesc3 or tap its buttons.
     */
    private fun submit(amount: String) {
        view().type(R.id.etAmount, amount)
        view().type(R.id.etRef, "INV-7")
        view().tap(R.id.btConfirm)
        activity.waitFor(R.id.homeScanQrSuccessFragment)
        Host.settle(1000)
    }

    @Test
    fun givesPointsForAWholeAmountAboveZero() {
        assertEquals("มานี มีนา", text(R.id.tvFullName))
        assertEquals("1000 2000 3000 4000", text(R.id.tvCard))
        assertEquals("081 234 5678", text(R.id.tvMobile))
        assertEquals("120", text(R.id.tvPoint))
        val confirm = view().findViewById<View>(R.id.btConfirm)
        // Zero and the fractional 99.5 both keep Confirm disabled; only a whole amount above zero
        // is expected to enable it.
        view().type(R.id.etAmount, "0")
        assertFalse(confirm.isEnabled)
        view().type(R.id.etAmount, "99.5")
        assertFalse(confirm.isEnabled)
        // 250 is expected to give +10 points, so the balance of 120 shown above becomes 130.
        submit("250")
        assertEquals("+10", text(R.id.tvDesc2))
        assertEquals("แต้มคงเหลือ 130 แต้ม", text(R.id.tvDesc3))
        // Scanning the customer's code again through call reads the balance as the server holds
        // it, so the 130 is checked as stored and not only shown.
        val customer = Gson().fromJson(call("POST", "v2/qrcode", sessionToken(), """{"data":"CUS-0001"}"""), JsonObject::class.java)
        assertEquals(130, customer["data"].asJsonObject["pointRemain"].asInt)
        // Entry 0 on page 1 of all earnPoint history must be the one just submitted, carrying the
        // INV-7 typed by submit.
        val history = Gson().fromJson(call("GET", "v2/reports?type=earnPoint&date=all&pageNo=1", sessionToken(), null), JsonObject::class.java)
        assertEquals("INV-7", history["histories"].asJsonArray[0].asJsonObject["referenceCode"].asString)
    }

    @Test
    fun aScannedReferenceIsAddedToTheField() {
        view().type(R.id.etRef, "INV-1")
        view().tap(R.id.btQR)
        activity.scanReference("INV-2")
        // INV-1 typed first and INV-2 scanned give "INV-1, INV-2": a scanned reference is appended
        // after a comma and a space.
        assertEquals("INV-1, INV-2", view().findViewById<EditText>(R.id.etRef).text.toString())
    }

    @Test
    fun successReturnsHomeOrToTheScanner() {
        submit("100")
        view().tap(R.id.fabScanQr)
        activity.waitFor(R.id.homeScanQrFragment)
        // Moves past the scanner's delay before the next code is shown.
        advance(2)
        activity.screen().requireView().findViewById<ScanQrCameraView>(R.id.scannerCameraView).show("CUS-0002")
        activity.waitFor(R.id.homeScanQrEarnPointFragment)
        submit("100")
        // The second submit ends on the success screen again. From there tvBackToHome must lead to
        // a HomeFragment whose logo is shown.
        view().tap(R.id.tvBackToHome)
        Host.until { activity.screen() is HomeFragment }
        assertTrue(activity.screen().requireView().findViewById<View>(R.id.ivLogo).isShown)
    }
}
