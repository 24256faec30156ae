/*
 * Drives the whole app under Robolectric against the backend held by Host to check how session and
 * request errors reach the user. It covers an ended session, a shop that still needs setting up, a
 * server clock far from the device's, and a staff alert that must not repeat for the same version.
 * Each test starts from Host.reset, so stored accounts and backend switches never carry over into
 * the next test. The confirm helper polls until a dialog with a given type and title is shown,
 * then presses its confirm button, because these dialogs only appear after network calls return.
 */
package evbevo.daylyshop.utils.base

import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.dialogs
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.launchSignedIn
import evbevo.daylyshop.restarted
import evbevo.daylyshop.screen
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.settingsRow
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.storeSignedIn
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.view.dialogs.CommonAlertDialog
import evbevo.daylyshop.view.dialogs.CommonConfirmDialog
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SessionErrorsTest {

    @Before
    fun setUp() = Host.reset()

    /**
     * Cookie is fetched on each call through getInstance with the application context. The tests
     * use it to read the stored auth and config.
     */
    private fun cookie() = Cookie.getInstance(RuntimeEnvironment.getApplication())

    /** Waits for the dialog of type T with text in its title and confirms it. */
    private inline fun <reified T : androidx.fragment.app.DialogFragment> MainActivity.confirm(text: String) {
        // A dialog matches only if it is a T and its tvTitleToolbar text equals text exactly. A
        // dialog whose view is not created yet simply fails the check instead of throwing, so the
        // wait can keep polling.
        val shown = { dialog: androidx.fragment.app.DialogFragment ->
            dialog is T && dialog.view?.findViewById<android.widget.TextView>(R.id.tvTitleToolbar)?.text?.toString() == text
        }
        Host.until { dialogs().any(shown) }
        // If two matching dialogs are shown, first confirms the earliest one in dialogs() order.
        dialogs().first(shown).requireView().tap(R.id.btConfirm)
    }

    @Test
    fun anUnknownSessionShowsItsMessageClearsTheSessionAndRestarts() {
        // Stores a signed-in account by email, password and PIN, then has the backend end its
        // sessions so the next authenticated call is refused.
        storeSignedIn("staff@dayly.example", "secret2", "135790")
        Host.backend.endSessions()
        val activity = Host.launch().get()
        activity.waitFor(R.id.authSignPinFragment)
        // Typing the stored PIN sends the call that the ended session makes fail.
        activity.screen().requireView().type(R.id.etPin, "135790")
        activity.confirm<CommonAlertDialog>("เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่อีกครั้ง")
        // The auth model must be gone from storage, and the activity must come back restarted on
        // the welcome screen.
        assertNull(cookie().get(Cookie.AUTH_MODEL))
        activity.restarted().waitFor(R.id.authFragment)
    }

    @Test
    fun aShopThatMustBeSetUpAsksAndOpensTheBackOffice() {
        // Signs in to brand B02, branch B02-1. The test relies on the backend treating this shop
        // as not yet set up.
        val activity = launchSignedIn("manager@dayly.example", "secret1", "123456", "B02", "B02-1")
        activity.confirm<CommonConfirmDialog>("กรุณาตั้งค่าร้านค้าให้เรียบร้อยก่อนใช้งาน")
        // Confirming the dialog must start an ACTION_VIEW intent for the back-office shop page.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("https://backoffice.backend.example/shop"), it.data)
        }
    }

    @Test
    fun anInvalidRequestTimeReloadsTheConfigAndAsksToTryAgain() {
        val activity = launchManager()
        // Moves the backend's clock 3600 seconds ahead, so requests stamped with the device's time
        // are refused.
        Host.backend.clockOffset = 3600
        activity.screen().requireView().tap(R.id.btSetting)
        activity.waitFor(R.id.homeSettingFragment)
        // Opening this settings row makes a request that runs into the time error.
        activity.settingsRow("วิธีการใช้งาน").tap(R.id.clRoot)
        Host.until { activity.snackbar() == activity.getString(R.string.connection_error_try_again) }
        val config = Gson().fromJson(cookie().get(Cookie.CONFIG_MODEL), ConfigModel::class.java)
        // The reloaded config must carry the shifted server time, within 60 seconds of now plus
        // 3600. For example, with now at 1000000 s, serverTime must lie between 1003541 and
        // 1003659.
        assertTrue(abs(config.serverTime - (System.currentTimeMillis() / 1000 + 3600)) < 60)
    }

    @Test
    fun theStaffAlertShowsOncePerVersion() {
        // launchManager takes the first launch through to home. A second launch, unlocked with the
        // PIN, must show no CommonAlertDialog even after 500 ms of settling.
        launchManager()
        val again = Host.launch().get()
        again.waitFor(R.id.authSignPinFragment)
        again.screen().requireView().type(R.id.etPin, "123456")
        again.waitFor(R.id.homeFragment)
        Host.settle(500)
        assertTrue(again.dialogs().none { it is CommonAlertDialog })
    }
}
