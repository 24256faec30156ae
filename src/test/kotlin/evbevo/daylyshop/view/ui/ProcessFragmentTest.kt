/*
 * Tests the splash screen, ProcessFragment: loading the config and moving to the welcome screen,
 * handling a server error, and the Play in-app update paths. For updates, launchWithUpdates builds
 * a FakeAppUpdateManager from the Play Core testing library and puts it into the fragment's
 * appUpdateManager through the callback that Host.launch takes. It returns both the activity and
 * the fake, so a test can drive the fake's state and check what the splash asked of it. The error
 * test points the app at a local HttpServer through the daylyshop.baseUrl system property and
 * restores the backend URL afterwards.
 */
package evbevo.daylyshop.view.ui

import com.google.gson.Gson
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.screen
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.waitFor
import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProcessFragmentTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun withNoSessionTheSplashLoadsTheConfigAndOpensTheWelcomeScreen() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        val config = Gson().fromJson(
            Cookie.getInstance(RuntimeEnvironment.getApplication()).get(Cookie.CONFIG_MODEL), ConfigModel::class.java
        )
        // The stored config must have come from the backend, with its register link and a positive
        // server time.
        assertEquals("https://backoffice.backend.example/register", config.backOfficeRegisterLink)
        assertTrue(config.serverTime > 0)
    }

    @Test
    fun aServerErrorWithNoMessageLetsTheSplashOfferToTryAgain() {
        // A server that answers every call 503 with a body that carries no userMessage.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Port 0 in the create call lets the system choose a free port, which is read back later
        // through server.address.port.
        server.createContext("/") { exchange ->
            val body = "{\"code\":\"ServiceUnavailable\"}".toByteArray()
            // The declared length matches the body, so the client reads a complete JSON error that
            // has a code but no userMessage.
            exchange.sendResponseHeaders(503, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The test relies on the app reading this property for its base URL when it launches.
        System.setProperty("daylyshop.baseUrl", "http://127.0.0.1:${server.address.port}/")
        try {
            val activity = Host.launch().get()
            // With no message from the server, the splash must fall back to the
            // please_check_internet snackbar.
            Host.until { activity.snackbar() == activity.getString(R.string.please_check_internet) }
        } finally {
            // The finally block stops the server and restores the backend URL even if the wait
            // fails, so later tests are not sent to a closed port.
            server.stop(0)
            System.setProperty("daylyshop.baseUrl", Host.backend.url)
        }
    }

    /** Launches the app with Play's update service replaced by the library's fake, as set up by prepare. */
    private fun launchWithUpdates(prepare: FakeAppUpdateManager.() -> Unit): Pair<MainActivity, FakeAppUpdateManager> {
        // prepare runs on the fake before launch, so the fake is already in the chosen state when
        // the splash first asks it for update info.
        val fake = FakeAppUpdateManager(RuntimeEnvironment.getApplication()).apply(prepare)
        val activity = Host.launch { (it.screen() as ProcessFragment).appUpdateManager = fake }.get()
        return activity to fake
    }

    @Test
    fun withNoUpdateTheSplashGoesOn() {
        // With no update available, the splash must still reach the welcome screen.
        val (activity, _) = launchWithUpdates { setUpdateNotAvailable() }
        activity.waitFor(R.id.authFragment)
    }

    @Test
    fun aFlexibleUpdateIsOfferedAndTheSplashGoesOn() {
        // Version code 16 is offered without a forced type. The splash moves on, and the fake's
        // confirmation dialog shows that an update flow was started.
        val (activity, fake) = launchWithUpdates { setUpdateAvailable(16) }
        activity.waitFor(R.id.authFragment)
        assertTrue(fake.isConfirmationDialogVisible)
    }

    @Test
    fun aForcedUpdateStartsTheImmediateFlowAndHoldsTheSplash() {
        // The backend marks the update as forced and the fake allows IMMEDIATE. 500 ms after the
        // immediate flow shows, the splash must still be the current screen.
        Host.backend.forceUpdateVersion = true
        val (activity, fake) = launchWithUpdates { setUpdateAvailable(16, AppUpdateType.IMMEDIATE) }
        Host.until { fake.isImmediateFlowVisible }
        Host.settle(500)
        assertTrue(activity.screen() is ProcessFragment)
    }

    @Test
    fun anUpdateDownloadedMeanwhileAsksAtTheNextStartToRestartIntoIt() {
        val (first, fake) = launchWithUpdates { setUpdateAvailable(16) }
        first.waitFor(R.id.authFragment)
        // Accepting, starting and completing the download in the fake leaves a downloaded update
        // for the next launch to find.
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        // The second launch reuses the same fake, so it sees the downloaded update and offers a
        // restart through the snackbar. Clicking the action must start the install, which the fake
        // reports through its install splash.
        val activity = Host.launch { (it.screen() as ProcessFragment).appUpdateManager = fake }.get()
        Host.until { activity.snackbar() == activity.getString(R.string.update_downloaded) }
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
    }
}
