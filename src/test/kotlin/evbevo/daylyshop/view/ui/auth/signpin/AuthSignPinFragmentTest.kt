/*
 * Tests the PIN screen that the splash opens for a stored staff account. The account's name is
 * shown and the right PIN reaches home. A wrong PIN shows the server's message, empties the field
 * and stays on the screen.
 */
package evbevo.daylyshop.view.ui.auth.signpin

import android.widget.EditText
import android.widget.TextView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.navHost
import evbevo.daylyshop.screen
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.storeSignedIn
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.waitFor
import evbevo.daylyshop.visited
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthSignPinFragmentTest {

    @Before
    fun setUp() {
        Host.reset()
        storeSignedIn("staff@dayly.example", "secret2", "135790")
    }

    @Test
    fun theSplashOpensIt_aRightPinOpensHome() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authSignPinFragment)
        val view = activity.screen().requireView()
        assertEquals("สมหญิง", view.findViewById<TextView>(R.id.tvUserName).text.toString())
        // No confirm tap follows, so typing all six digits is what submits the PIN.
        view.type(R.id.etPin, "135790")
        Host.until { activity.visited(R.id.homeFragment) }
    }

    @Test
    fun aWrongPinShowsTheAlertAndClearsTheField() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authSignPinFragment)
        val view = activity.screen().requireView()
        view.type(R.id.etPin, "000000")
        Host.until { activity.snackbar() != null }
        assertEquals("รหัส PIN ไม่ถูกต้อง", activity.snackbar())
        // The field is emptied for a retry, and navigation stays on authSignPinFragment.
        assertEquals("", view.findViewById<EditText>(R.id.etPin).text.toString())
        assertEquals(R.id.authSignPinFragment, activity.navHost().navController.currentDestination!!.id)
    }
}
