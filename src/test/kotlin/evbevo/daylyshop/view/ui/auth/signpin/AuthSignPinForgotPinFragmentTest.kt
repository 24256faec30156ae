/*
 * Tests the forgot-PIN screen opened from the PIN screen of a stored staff account. Entering the
 * account's password leads to setting a new PIN, which then opens home. The forgot-password link
 * sends a reset to the stored email without asking for it. setUp stores the account, launches,
 * waits for the PIN screen and taps tvForgotPin.
 */
package evbevo.daylyshop.view.ui.auth.signpin

import android.view.View
import android.widget.TextView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.screen
import evbevo.daylyshop.setNewPin
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.storeSignedIn
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.visited
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthSignPinForgotPinFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        storeSignedIn("staff@dayly.example", "secret2", "135790")
        activity = Host.launch().get()
        activity.waitFor(R.id.authSignPinFragment)
        activity.screen().requireView().tap(R.id.tvForgotPin)
        activity.waitFor(R.id.authSignPinForgotPinFragment)
    }

    @Test
    fun thePasswordGetsANewPinSet() {
        val view = activity.screen().requireView()
        // The header shows the stored account's email.
        assertEquals("staff@dayly.example", view.findViewById<TextView>(R.id.tvHeader).text.toString())
        view.type(R.id.etPassword, "secret2")
        view.tap(R.id.btConfirm)
        activity.waitFor(R.id.authSignInSetPinFragment)
        // setNewPin sets 111222 on the set-PIN screen. The app returns to the PIN screen, where
        // the new PIN must open home.
        activity.screen().requireView().setNewPin("111222")
        activity.waitFor(R.id.authSignPinFragment)
        activity.screen().requireView().type(R.id.etPin, "111222")
        Host.until { activity.visited(R.id.homeFragment) }
    }

    @Test
    fun forgotPasswordUsesTheStoredEmail() {
        val view = activity.screen().requireView()
        view.tap(R.id.tvForgotPassword)
        Host.until { activity.snackbar() != null }
        // The reset message must name the stored email, and the link must be disabled afterwards.
        assertEquals("ส่งลิงก์สำหรับตั้งรหัสผ่านใหม่ไปที่ staff@dayly.example แล้ว", activity.snackbar())
        assertFalse(view.findViewById<View>(R.id.tvForgotPassword).isEnabled)
    }
}
