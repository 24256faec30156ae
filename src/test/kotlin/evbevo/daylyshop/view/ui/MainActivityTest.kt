/*
 * Checks that a fresh MainActivity starts its navigation host on processFragment and shows the app
 * version string.
 */
package evbevo.daylyshop.view.ui

import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import evbevo.daylyshop.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import evbevo.daylyshop.Host
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun opensTheSplash() {
        // resume = false leaves the activity unresumed, so the start destination and the version
        // text are read before the splash moves on.
        val activity = Host.launch(resume = false).get()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        assertEquals(R.id.processFragment, navHost.navController.currentDestination!!.id)
        assertEquals("v1.0.15", activity.findViewById<TextView>(R.id.tvAppVersion).text.toString())
    }
}
