/*
 * Robolectric tests for the history detail screen. setUp resets Host, launches as a manager with
 * givePoints run in the launch block, switches to the history tab, taps the row at adapter
 * position 1 and waits for the detail destination. One test checks each field the detail shows for
 * that transaction. The other checks that the scan button leads to the scanner destination.
 */
package evbevo.daylyshop.view.ui.home.history.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.givePoints
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.screen
import evbevo.daylyshop.tap
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.history.HomeHistoryFragment
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeHistoryDetailFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        // The 500 and INV-1001 given here come back below as tvAmountValue and tvRefNoValue. The
        // same 500 is expected to show as +20 points.
        activity = launchManager { givePoints("CUS-0001", 500, "INV-1001") }
        activity.screen().requireView().findViewById<View>(R.id.mnHistory).performClick()
        // single() fails the setup unless exactly one HomeHistoryFragment is among the home
        // screen's child fragments.
        val history = activity.screen().childFragmentManager.fragments.filterIsInstance<HomeHistoryFragment>().single()
        val list = history.requireView().findViewById<RecyclerView>(R.id.rvList)
        // Without this wait, findViewHolderForAdapterPosition can return null before the adapter
        // has bound position 1, and the !! below would throw.
        Host.until { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.tap(R.id.clButton)
        activity.waitFor(R.id.homeHistoryDetailFragment)
    }

    private fun text(id: Int) = activity.screen().requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheTransaction() {
        Host.settle(1000)
        assertEquals("มานี มีนา", text(R.id.tvNameValue))
        assertEquals("081 234 5678", text(R.id.tvPhoneNoValue))
        assertEquals("1000 2000 3000 4000", text(R.id.tvAccountNoValue))
        assertEquals("INV-1001", text(R.id.tvRefNoValue))
        assertEquals("สมชาย ใจดี", text(R.id.tvStaffNameValue))
        assertEquals("500", text(R.id.tvAmountValue))
        assertEquals("+20", text(R.id.tvPointValue))
        // A points transaction has no coupon line: the view must be GONE, which is stricter than
        // empty or INVISIBLE.
        assertEquals(View.GONE, activity.screen().requireView().findViewById<View>(R.id.tvCouponDesc).visibility)
    }

    @Test
    fun theScanButtonReturnsHomeWithTheScanner() {
        activity.screen().requireView().tap(R.id.fabScanQr)
        activity.waitFor(R.id.homeScanQrFragment)
    }
}
