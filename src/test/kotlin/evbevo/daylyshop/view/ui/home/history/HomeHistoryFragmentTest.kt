/*
 * Tests the purchase history tab on home: paging, date rows that stay pinned and carry across
 * pages, the total, filtering by type and by date, and pull to refresh. setUp gives one customer
 * 25 purchases on top of the one from yesterday in the seed, opens the history tab, finds its
 * HomeHistoryFragment and waits for the first page. rows reads the adapter's paged list and drops
 * null entries, so every count means loaded rows only.
 */
package evbevo.daylyshop.view.ui.home.history

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.dialog
import evbevo.daylyshop.givePoints
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.rows
import evbevo.daylyshop.screen
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.tap
import evbevo.daylyshop.utils.extensions.toDateFormat
import evbevo.daylyshop.utils.widget.itemdecoration.StickHeaderItemDecoration
import evbevo.daylyshop.view.dialogs.CommonDatePickerDialog
import evbevo.daylyshop.view.dialogs.CommonSelectedDialog
import evbevo.daylyshop.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeHistoryFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var history: HomeHistoryFragment

    @Before
    fun setUp() {
        Host.reset()
        // 25 purchases today; the seed holds one of yesterday.
        activity = launchManager { repeat(25) { givePoints("CUS-0001", 100 + it) } }
        // Clicking the menu item opens the tab, and the fragment is then taken as the single
        // HomeHistoryFragment among home's children.
        activity.screen().requireView().findViewById<View>(R.id.mnHistory).performClick()
        history = activity.screen().childFragmentManager.fragments.filterIsInstance<HomeHistoryFragment>().single()
        // 21 rows are the first page of 20 purchases plus the date row that heads today.
        Host.until { rows().size == 21 }
    }

    private fun list() = history.requireView().findViewById<RecyclerView>(R.id.rvList)

    /**
     * currentList can be null before the first page arrives and can hold nulls for places not yet
     * loaded; orEmpty and filterNotNull drop both.
     */
    private fun rows(): List<HistoryModel> = history.mAdapter!!.currentList.orEmpty().filterNotNull()

    private fun total() = history.requireView().findViewById<TextView>(R.id.tvTotalAll).text.toString()

    @Test
    fun pagesOfTwentyUnderDateHeadersThatHoldAcrossPages() {
        // Drawing the list pins the top row's date header over it.
        list().draw(Canvas(Bitmap.createBitmap(list().width, list().height, Bitmap.Config.ARGB_8888)))
        // headerHolder is private in StickHeaderItemDecoration, so reflection reads the holder it
        // pinned during the draw. Its date must equal the first row's dateCreate in Thai d MMM
        // yyyy form.
        val pinned = StickHeaderItemDecoration::class.java.getDeclaredField("headerHolder").apply { isAccessible = true }
            .get(list().getItemDecorationAt(0)) as RecyclerView.ViewHolder
        assertEquals(
            rows()[0].dateCreate.toDateFormat("d MMM yyyy", "yyyy-MM-dd HH:mm:ss", Locale("th", "TH")),
            pinned.itemView.findViewById<TextView>(R.id.tvDate).text.toString()
        )
        // Only row 0 carries a date, and every later row on the page has index 0, the position of
        // that date row.
        assertTrue(rows()[0].showDate)
        assertTrue(rows().drop(1).all { !it.showDate && it.index == 0 })
        // Scrolling near the end loads the next page, giving 28 rows: 26 purchases and two date
        // rows. Yesterday's date row sits at 26 and its purchase at 27, both with index 26.
        list().scrollToPosition(20)
        Host.until { rows().size == 28 }
        val yesterday = rows()[26]
        assertTrue(yesterday.showDate)
        assertEquals(26, yesterday.index)
        assertEquals(26, rows()[27].index)
        assertEquals(listOf(0, 26), rows().filter { it.showDate }.map { it.index })
        // A row is as tall as its content: the end shows today's last purchase with yesterday's header and purchase.
        list().scrollToPosition(27)
        Host.settle(0)
        // Each of positions 25 to 27 must have a view whose bottom is below the top edge and whose
        // top is above the list's height, so all three are at least partly on screen.
        assertTrue((25..27).all { list().findViewHolderForAdapterPosition(it)?.itemView?.run { bottom > 0 && top < list().height } == true })
        // After a second of settling, the total must count all 26 purchases: the 25 given today
        // plus the one seeded yesterday.
        Host.settle(1000)
        assertEquals("26", total())
    }

    @Test
    fun theTypeAndTheDateFilterAndReload() {
        // Picking the type row with this title must empty the list, because none of the loaded
        // purchases is of that type.
        history.requireView().tap(R.id.btType)
        history.dialog<CommonSelectedDialog>().requireView().findViewById<RecyclerView>(R.id.rvList).rows()
            .single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == "ใช้คูปอง" }.tap(R.id.btnSelected)
        Host.until { rows().isEmpty() }

        // After going back to all types and setting the picker to yesterday, there are 2 rows: the
        // date row and the seeded purchase of 250.
        history.requireView().tap(R.id.btType)
        history.dialog<CommonSelectedDialog>().requireView().findViewById<RecyclerView>(R.id.rvList).rows()
            .single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == "ทั้งหมด" }.tap(R.id.btnSelected)
        history.requireView().tap(R.id.btDate)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        history.dialog<CommonDatePickerDialog>().requireView().apply {
            // The picker counts Buddhist-era years.
            findViewById<DatePicker>(R.id.datePicker).updateDate(
                yesterday[Calendar.YEAR] + 543, yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH]
            )
            tap(R.id.btConfirm)
        }
        Host.until { rows().size == 2 }
        assertEquals(250, rows()[1].spending)

        history.requireView().tap(R.id.btDate)
        // btAll drops the date filter, and the first page of 21 rows comes back.
        history.dialog<CommonDatePickerDialog>().requireView().tap(R.id.btAll)
        Host.until { rows().size == 21 }

        // 2568 counts 29 February in the picker's calendar, but 2025 has no such day.
        history.requireView().tap(R.id.btDate)
        // 2568 minus 543 is 2025, which has no 29 February, so the date the view model stores in
        // onSelectDate must be 2025-02-28.
        history.dialog<CommonDatePickerDialog>().requireView().apply {
            findViewById<DatePicker>(R.id.datePicker).updateDate(2568, Calendar.FEBRUARY, 29)
            tap(R.id.btConfirm)
        }
        assertEquals("2025-02-28", history.vm.onSelectDate.value!![CommonDatePickerDialog.DATE].asString)
    }

    @Test
    fun pullToRefreshReloads() {
        // A purchase for another customer is added after the first load. Only a reload can show
        // it, as the newest row at position 1 just under today's date row.
        givePoints("CUS-0002", 1000)
        val refresh = history.requireView().findViewById<SwipeRefreshLayout>(R.id.srlList)
        // mListener is private in SwipeRefreshLayout. Calling it directly starts the same refresh
        // a pull gesture would, without simulating the swipe.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Host.until { rows().getOrNull(1)?.fullName == "ปิติ ชูใจ" }
    }
}
