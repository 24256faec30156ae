/*
 * Robolectric tests for changing the PIN, reached in setUp as a manager through the PIN row in
 * settings. A wrong current PIN shows the server's alert and empties the field. The right one
 * leads to the set-PIN screen. After the new PIN is set, the tests check the success snackbar and
 * the return to settings, then use direct calls with sessionToken() to check that the new PIN is
 * accepted and the old one refused.
 */
package evbevo.daylyshop.view.ui.home.setting.changepin

import android.widget.EditText
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.call
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.screen
import evbevo.daylyshop.setNewPin
import evbevo.daylyshop.sessionToken
import evbevo.daylyshop.settingsRow
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.tap
import evbevo.daylyshop.type
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeSettingChangePinFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = launchManager()
        activity.screen().requireView().tap(R.id.btSetting)
        activity.waitFor(R.id.homeSettingFragment)
        activity.settingsRow("เปลี่ยนรหัส PIN").tap(R.id.clRoot)
        activity.waitFor(R.id.homeSettingChangePinFragment)
    }

    @Test
    fun aWrongCurrentPinShowsTheAlertAndClears() {
        // No button is tapped; typing six digits alone is expected to start the check.
        activity.screen().requireView().type(R.id.etPin, "000000")
        Host.until { activity.snackbar() != null }
        assertEquals("รหัส PIN ไม่ถูกต้อง", activity.snackbar())
        // The field is emptied after the alert, ready for another try.
        assertEquals("", activity.screen().requireView().findViewById<EditText>(R.id.etPin).text.toString())
    }

    @Test
    fun theNewPinSignsInNextTimeAndTheOldOneNoLonger() {
        activity.screen().requireView().type(R.id.etPin, "123456")
        activity.waitFor(R.id.authSignInSetPinFragment)
        activity.screen().requireView().setNewPin("654321")
        Host.until { activity.snackbar() == activity.getString(R.string.change_pin_success) }
        activity.waitFor(R.id.homeSettingFragment)
        // This line passing shows the new PIN is accepted; runCatching below turns the old PIN's
        // failing call into a value the test can assert on.
        call("POST", "v2/auth/pin", sessionToken(), """{"pin":"654321"}""")
        assertTrue(runCatching { call("POST", "v2/auth/pin", sessionToken(), """{"pin":"123456"}""") }.isFailure)
    }
}
