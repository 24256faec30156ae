/*
 * Tests the welcome screen that the splash opens when there is no session. It covers sign-in
 * navigation, the register and back-office buttons opening links from the stored config in a
 * browser, the out-of-service alert when a link is missing, and the confirmation before back
 * closes the app, including after the activity is recreated. Browser launches are checked through
 * Robolectric's activity shadow, which records each intent the activity starts.
 */
package evbevo.daylyshop.view.ui.auth

import android.content.Intent
import android.net.Uri
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.confirmDialog
import evbevo.daylyshop.destination
import evbevo.daylyshop.screen
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNull
import evbevo.daylyshop.tap
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthFragmentTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun signInOpensTheSignInScreens() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        activity.screen().requireView().tap(R.id.btSignIn)
        // The sign-in tap navigates without a wait, so the destination can be checked right away.
        assertEquals(R.id.authSignInFragment, activity.destination())
    }

    @Test
    fun registerAndBackOfficeOpenTheConfigLinksInABrowser() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        val view = activity.screen().requireView()
        // Each button starts an ACTION_VIEW intent. nextStartedActivity removes one recorded
        // intent per read, so the second read returns the back-office intent.
        view.tap(R.id.btSignUp)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("https://backoffice.backend.example/register"), it.data)
        }
        view.tap(R.id.btOpenCrm)
        assertEquals(Uri.parse("https://backoffice.backend.example/login"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun aLinkThatIsNotSetShowsTheOutOfServiceAlert() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        // A config that carries no register link.
        Cookie.getInstance(RuntimeEnvironment.getApplication()).put(Cookie.CONFIG_MODEL, Gson().toJson(ConfigModel(serverTime = 1)))
        // The config was replaced after the screen opened. The test relies on the tap reading the
        // stored config at that moment, so it must show out_of_service and start nothing.
        activity.screen().requireView().tap(R.id.btSignUp)
        assertEquals(activity.getString(R.string.out_of_service), activity.snackbar())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backAsksBeforeClosingTheApp() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        // Back opens a confirmation dialog, and settle(0) lets it show before confirmDialog
        // accepts it. The activity must then be finishing.
        activity.onBackPressed()
        Host.settle(0)
        activity.screen().confirmDialog()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterARotationBackStillAsksBeforeClosingTheApp() {
        val controller = Host.launch()
        controller.get().waitFor(R.id.authFragment)
        // The new activity gets the screen that was kept across the rotation.
        val activity = controller.recreate().get()
        // recreate destroys and rebuilds the activity as a rotation would. Back must still go
        // through the same confirm-and-finish path on the new activity.
        activity.waitFor(R.id.authFragment)
        activity.onBackPressed()
        Host.settle(0)
        activity.screen().confirmDialog()
        assertTrue(activity.isFinishing)
    }
}
