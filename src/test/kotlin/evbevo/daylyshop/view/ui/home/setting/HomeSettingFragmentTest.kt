/*
 * Robolectric tests for the settings list, each run after Host.reset(). A manager gets five rows,
 * and each one is tapped to reach its screen or start an ACTION_VIEW intent. A staff member signed
 * in by email, password and PIN gets three rows. Signing out, after confirming, restarts the
 * activity on the accounts screen, with a second account stored before launch. openSettings and
 * titles work on whatever activity a test has launched.
 */
package evbevo.daylyshop.view.ui.home.setting

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.confirmDialog
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.launchSignedIn
import evbevo.daylyshop.restarted
import evbevo.daylyshop.rows
import evbevo.daylyshop.screen
import evbevo.daylyshop.settingsRow
import evbevo.daylyshop.storeSignedIn
import evbevo.daylyshop.tap
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeSettingFragmentTest {

    @Before
    fun setUp() = Host.reset()

    private fun openSettings(activity: MainActivity) {
        // Waits for a HomeFragment first, because the staff test reaches home only through its
        // mnHome click.
        Host.until { activity.screen() is HomeFragment }
        activity.screen().requireView().tap(R.id.btSetting)
        activity.waitFor(R.id.homeSettingFragment)
    }

    /**
     * Reads tvTitle of each row in order, so comparing the list checks both which rows exist and
     * their order.
     */
    private fun titles(activity: MainActivity) = activity.screen().requireView().findViewById<RecyclerView>(R.id.rvList)
        .rows().map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    @Test
    fun aManagerGetsEveryRowAndEachOpensItsScreen() {
        val activity = launchManager()
        openSettings(activity)
        assertEquals(listOf("เปลี่ยนแบรนด์และสาขา", "เปลี่ยนรหัส PIN", "จัดการร้านค้า", "วิธีการใช้งาน", "ออกจากระบบ"), titles(activity))
        activity.settingsRow("จัดการร้านค้า").tap(R.id.clRoot)
        // nextStartedActivity is the intent the row fired: an ACTION_VIEW of a web address rather
        // than a screen inside the app.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("https://backoffice.backend.example/shop"), it.data)
        }
        activity.settingsRow("วิธีการใช้งาน").tap(R.id.clRoot)
        activity.waitFor(R.id.homeSettingHowToFragment)
        // Back from each sub-screen must land on settings again before the next row is tapped.
        activity.onBackPressed()
        activity.waitFor(R.id.homeSettingFragment)
        activity.settingsRow("เปลี่ยนรหัส PIN").tap(R.id.clRoot)
        activity.waitFor(R.id.homeSettingChangePinFragment)
        activity.onBackPressed()
        activity.waitFor(R.id.homeSettingFragment)
        activity.settingsRow("เปลี่ยนแบรนด์และสาขา").tap(R.id.clRoot)
        activity.waitFor(R.id.brandFragment)
    }

    @Test
    fun aStaffMemberGetsNoManagersRows() {
        val activity = launchSignedIn("staff@dayly.example", "secret2", "135790")
        // A staff sign-in lands on the scanner rather than home, so the test switches to home
        // before openSettings.
        activity.waitFor(R.id.homeScanQrFragment)
        activity.screen().requireView().findViewById<View>(R.id.mnHome).performClick()
        openSettings(activity)
        // The first and third of the manager's five rows are missing here; the rest keep their
        // order.
        assertEquals(listOf("เปลี่ยนรหัส PIN", "วิธีการใช้งาน", "ออกจากระบบ"), titles(activity))
    }

    @Test
    fun signOutAsksThenRestartsToTheStoredAccounts() {
        // Stored before launchManager, so that after sign-out there is an account to show on the
        // accounts screen.
        storeSignedIn("staff@dayly.example", "secret2", "135790")
        val activity = launchManager()
        openSettings(activity)
        activity.settingsRow("ออกจากระบบ").tap(R.id.clRoot)
        activity.screen().confirmDialog()
        // restarted() gives the activity that follows sign-out; the old activity is not used
        // again.
        activity.restarted().waitFor(R.id.authManageFragment)
    }
}
