/*
 * Tests the two-step sign-in, email then password, that runs in a navigation host nested inside
 * the sign-in screen, along with the first-sign-in PIN setup and the forgot-password cooldown.
 * setUp opens the sign-in screens from the welcome screen. signInScreen and signInDestination look
 * inside the nested navHostSignIn host, because the activity's own host only sees the outer
 * sign-in fragment. enterEmail completes the email step, waits for the password step and returns
 * that step's view, because the password step is a different fragment with its own view.
 */
package evbevo.daylyshop.view.ui.auth.signin

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.destination
import evbevo.daylyshop.visited
import evbevo.daylyshop.advance
import evbevo.daylyshop.screen
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthSignInTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        activity.screen().requireView().tap(R.id.btSignIn)
    }

    /** The screen that the sign-in screens' own host shows. */
    private fun signInScreen(): Fragment =
        (activity.screen().childFragmentManager.findFragmentById(R.id.navHostSignIn) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * Returns the nested host's current destination id, which is used to wait for the step change
     * after the email is confirmed.
     */
    private fun signInDestination() =
        (activity.screen().childFragmentManager.findFragmentById(R.id.navHostSignIn) as NavHostFragment)
            .navController.currentDestination!!.id

    private fun enterEmail(email: String): View {
        val view = signInScreen().requireView()
        view.type(R.id.etUserName, email)
        view.tap(R.id.btConfirm)
        // The wait has to finish before the view is read, or signInScreen would still return the
        // email step.
        Host.until { signInDestination() == R.id.authSignInPasswordFragment }
        return signInScreen().requireView()
    }

    @Test
    fun confirmNeedsAValidEmailThenAPasswordOfSixOrMore() {
        val userName = signInScreen().requireView()
        // An address with no dot in its domain keeps confirm disabled, and the full address
        // enables it.
        userName.type(R.id.etUserName, "manager@dayly")
        assertFalse(userName.findViewById<View>(R.id.btConfirm).isEnabled)
        userName.type(R.id.etUserName, "manager@dayly.example")
        assertTrue(userName.findViewById<View>(R.id.btConfirm).isEnabled)
        userName.tap(R.id.btConfirm)
        Host.until { signInDestination() == R.id.authSignInPasswordFragment }
        val password = signInScreen().requireView()
        // Five characters leave confirm disabled and six enable it, so six is the shortest
        // password accepted.
        password.type(R.id.etPassword, "12345")
        assertFalse(password.findViewById<View>(R.id.btConfirm).isEnabled)
        password.type(R.id.etPassword, "123456")
        assertTrue(password.findViewById<View>(R.id.btConfirm).isEnabled)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val view = enterEmail("manager@dayly.example")
        view.type(R.id.etPassword, "wrong-password")
        view.tap(R.id.btConfirm)
        // The snackbar must carry the backend's own message for the wrong password.
        Host.until { activity.snackbar() != null }
        assertEquals("อีเมลหรือรหัสผ่านไม่ถูกต้อง", activity.snackbar())
    }

    @Test
    fun aSignInWithAPinGoesThroughTheSplashToHome() {
        val view = enterEmail("manager@dayly.example")
        view.type(R.id.etPassword, "secret1")
        view.tap(R.id.btConfirm)
        Host.until { activity.visited(R.id.homeFragment) }
    }

    @Test
    fun aFirstSignInSetsThePinAndOpensHome() {
        // This staff account has no PIN yet, so the correct password leads to the set-PIN screen.
        val view = enterEmail("staff@dayly.example")
        view.type(R.id.etPassword, "secret2")
        view.tap(R.id.btConfirm)
        activity.waitFor(R.id.authSignInSetPinFragment)
        val setPin = activity.screen().requireView()
        setPin.type(R.id.etPin, "246810")
        // A 600 ms pause separates the two fields. A confirmation that differs in its last digit
        // must show pin_is_not_match, and the matching one then allows confirm.
        Host.settle(600)
        setPin.type(R.id.etPinConfirm, "246811")
        assertEquals(activity.getString(R.string.pin_is_not_match), activity.snackbar())
        setPin.type(R.id.etPinConfirm, "246810")
        setPin.tap(R.id.btConfirm)
        Host.until { activity.visited(R.id.homeFragment) }
        // After home is reached, the stored last user must hold the profile the backend returned,
        // such as admin code S001.
        val user = Users.getInstance(RuntimeEnvironment.getApplication()).getLastUser()
        assertEquals("S001", user.profile.adminCode)
        assertEquals("สาขาสยาม", user.profile.branchName)
    }

    @Test
    fun forgotPasswordSendsTheEmailTypedAndWaitsSixteenSeconds() {
        // On the password step, the forgot link sends a reset for the email typed in step one and
        // then disables itself.
        val view = enterEmail("manager@dayly.example")
        view.tap(R.id.tvForgotPassword)
        Host.until { activity.snackbar() != null }
        assertEquals("ส่งลิงก์สำหรับตั้งรหัสผ่านใหม่ไปที่ manager@dayly.example แล้ว", activity.snackbar())
        val link = view.findViewById<View>(R.id.tvForgotPassword)
        assertFalse(link.isEnabled)
        // advance is given seconds here. After 8 the link is still off, and after 17 in total it
        // is on again, which brackets the 16-second wait.
        advance(8)
        assertFalse(link.isEnabled)
        advance(9)
        assertTrue(link.isEnabled)
    }
}
