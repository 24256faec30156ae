/*
 * Checks that home closes the app when the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with
 * reason homekey.
 */
package evbevo.daylyshop.view.ui.home

import android.content.Intent
import evbevo.daylyshop.Host
import evbevo.daylyshop.launchManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun theHomeKeyClosesTheApp() {
        val activity = launchManager()
        // What the system broadcasts when the home key is pressed.
        activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        // settle(0) delivers the broadcast before isFinishing is checked.
        Host.settle(0)
        assertTrue(activity.isFinishing)
    }
}
