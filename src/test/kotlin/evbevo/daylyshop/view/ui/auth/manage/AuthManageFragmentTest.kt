/*
 * Tests the account list that the splash shows after a sign-out when two accounts are stored. It
 * covers the rows' names, roles, icons and colours, tapping a row to reach that account's PIN
 * screen, and the link to sign in with another account. setUp stores both accounts, sets the flag
 * that signing out leaves, launches, waits for authManageFragment and keeps its list for the
 * tests.
 */
package evbevo.daylyshop.view.ui.auth.manage

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.destination
import evbevo.daylyshop.rows
import evbevo.daylyshop.screen
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.storeSignedIn
import evbevo.daylyshop.tap
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthManageFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        Host.reset()
        // The manager is stored first and the staff account second, and the list shows the staff
        // account first, so the account stored later leads.
        storeSignedIn("manager@dayly.example", "secret1", "123456")
        storeSignedIn("staff@dayly.example", "secret2", "135790")
        // What signing out leaves behind.
        Cookie.getInstance(RuntimeEnvironment.getApplication()).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
        // With the flag set to Y, the launch is expected to land on the account list rather than a
        // PIN screen.
        activity = Host.launch().get()
        activity.waitFor(R.id.authManageFragment)
        list = activity.screen().requireView().findViewById(R.id.rvList)
    }

    @Test
    fun bothAccountsShowAndTappingOneOpensItsPinScreen() {
        // Only laid-out children are read. This is enough for two accounts, and the order is the
        // on-screen order.
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvUserName).text.toString() }
        val roles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvRole).text.toString() }
        assertEquals(listOf("สมหญิง", "สมชาย"), names)
        assertEquals(listOf("พนักงาน", "ผู้จัดการ"), roles)
        // Each account keeps its own colour for its initials.
        val colors = Users.getInstance(RuntimeEnvironment.getApplication()).getUsers().map { it.color }
        // Colours are read in getUsers order, and the two accounts must hold different ones, blue
        // and red.
        assertEquals(listOf(R.color.blue, R.color.red), colors)
        assertTrue(list.rows().all { it.findViewById<ImageView>(R.id.ivUserIcon).drawable != null })
        // Row 1 is the manager, so its PIN screen must show the manager's name.
        list.getChildAt(1).tap(R.id.clRoot)
        activity.waitFor(R.id.authSignPinFragment)
        assertEquals("สมชาย", activity.screen().requireView().findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun signInAnotherOpensTheSignInScreens() {
        activity.screen().requireView().tap(R.id.tvSignInOther)
        assertEquals(R.id.authSignInFragment, activity.destination())
    }
}
