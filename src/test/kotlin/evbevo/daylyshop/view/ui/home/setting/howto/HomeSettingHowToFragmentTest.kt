/*
 * Robolectric test for the guides list in settings. As a manager it waits for two rows and taps
 * the second, then checks the page's title, the URL the WebView last loaded, and that a pull to
 * refresh reloads the page once.
 */
package evbevo.daylyshop.view.ui.home.setting.howto

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.launchManager
import evbevo.daylyshop.rows
import evbevo.daylyshop.screen
import evbevo.daylyshop.settingsRow
import evbevo.daylyshop.tap
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeSettingHowToFragmentTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun theGuidesListOpensAGuidesPageThatRefreshes() {
        val activity = launchManager()
        activity.screen().requireView().tap(R.id.btSetting)
        activity.waitFor(R.id.homeSettingFragment)
        activity.settingsRow("วิธีการใช้งาน").tap(R.id.clRoot)
        activity.waitFor(R.id.homeSettingHowToFragment)
        val list = activity.screen().requireView().findViewById<RecyclerView>(R.id.rvList)
        // until on childCount, since the rows may not be laid out yet and rows() would read too
        // few.
        Host.until { list.childCount == 2 }
        assertEquals(listOf("การให้แต้มลูกค้า", "การใช้คูปอง"), list.rows().map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        list.rows()[1].tap(R.id.clRoot)
        activity.waitFor(R.id.homeSettingHowToWebviewFragment)
        val page = activity.screen().requireView()
        assertEquals("การใช้คูปอง", page.findViewById<TextView>(R.id.tvTitleToolbar).text.toString())
        val webView = page.findViewById<WebView>(R.id.webview)
        assertEquals("https://help.backend.example/use-coupon", shadowOf(webView).lastLoadedUrl)
        val refresh = page.findViewById<SwipeRefreshLayout>(R.id.srlLoading)
        // setRefreshing does not call the listener, so the private mListener field is read by
        // reflection and onRefresh is called on it directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Exactly one reload follows the single onRefresh call.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }
}
