/*
 * Robolectric tests for the home main screen, each starting from Host.reset() and a manager
 * launch. They check the profile, brand and branch labels, and how the day's totals follow a new
 * points transaction. They also check that the bottom bar moves the ViewPager between pages 0 and
 * 1 and opens the scanner. The last test checks that tapping a total switches to the history page
 * with its type and date set for today.
 */
package evbevo.daylyshop.view.ui.home.main

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.givePoints
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.screen
import evbevo.daylyshop.tap
import evbevo.daylyshop.utils.extensions.toDateFormat
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeMainFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        activity = launchManager()
    }

    private fun home() = activity.screen().requireView()

    private fun text(id: Int) = home().findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheProfileBrandAndTheTotalsOfTheDay() {
        assertEquals("สมชาย ใจดี", text(R.id.tvName))
        assertEquals("ผู้จัดการ", text(R.id.tvRoleName))
        assertEquals("กาแฟดี", text(R.id.tvBrandName))
        assertEquals("สาขาสยาม", text(R.id.tvBranchName))
        // The profile labels above are read right after launch. The totals are read only after
        // settle(1000).
        Host.settle(1000)
        assertEquals("0", text(R.id.tvTotalUse))
        // The points are given while home is already showing, so the round trip to settings and
        // back is what lets home show them. until then polls for the new total rather than reading
        // it once.
        givePoints("CUS-0001", 500)
        home().tap(R.id.btSetting)
        activity.waitFor(R.id.homeSettingFragment)
        activity.onBackPressed()
        // Both parts of the condition are needed: screen() must be a HomeFragment again before
        // text() reads its views, and 20 is the total expected for the 500 given above.
        Host.until { activity.screen() is HomeFragment && text(R.id.tvTotalUse) == "20" }
        assertEquals("500", text(R.id.tvAmount))
    }

    @Test
    fun theBottomBarSwitchesHomeAndHistoryAndOpensTheScanner() {
        val pager = home().findViewById<ViewPager>(R.id.viewpager)
        val bar = home().findViewById<BottomNavigationView>(R.id.bnvBar)
        bar.findViewById<View>(R.id.mnHistory).performClick()
        // History is page 1 and home is page 0; the pager index is read right after each click.
        assertEquals(1, pager.currentItem)
        bar.findViewById<View>(R.id.mnHome).performClick()
        assertEquals(0, pager.currentItem)
        bar.findViewById<View>(R.id.mnScanQr).performClick()
        activity.waitFor(R.id.homeScanQrFragment)
    }

    @Test
    fun aTotalOpensTheHistoryOfThatTypeForToday() {
        home().tap(R.id.clReport1)
        assertEquals(1, home().findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals("แต้มทั้งหมด", text(R.id.btType))
        // Today is formatted with Locale.US as yyyy-MM-dd. toDateFormat then turns it into the
        // Thai-locale d MMM yyyy text the date button must show, so the expected value does not
        // depend on the machine's default locale.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertEquals(today.toDateFormat("d MMM yyyy", "yyyy-MM-dd", Locale("th", "TH")), text(R.id.btDate))
    }
}
