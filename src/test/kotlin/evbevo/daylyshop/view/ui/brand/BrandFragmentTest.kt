/*
 * Tests choosing a brand and branch for a manager account that has none yet, after sign-in lands
 * on brandFragment. setUp waits until the brand field is enabled, since the screen starts with it
 * disabled. pick opens a field's CommonSelectedDialog, taps the one row whose title is name and
 * settles; single fails the test if that row is missing or appears twice. text reads an EditText's
 * current content.
 */
package evbevo.daylyshop.view.ui.brand

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.dialog
import evbevo.daylyshop.launchSignedIn
import evbevo.daylyshop.rows
import evbevo.daylyshop.screen
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.snackbar
import evbevo.daylyshop.tap
import evbevo.daylyshop.view.dialogs.CommonSelectedDialog
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrandFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var view: View

    @Before
    fun setUp() {
        Host.reset()
        activity = launchSignedIn("manager@dayly.example", "secret1", "123456")
        activity.waitFor(R.id.brandFragment)
        view = activity.screen().requireView()
        Host.until { view.findViewById<View>(R.id.etBrand).isEnabled }
    }

    /** Opens the picker of field and taps the row named name. */
    private fun pick(field: Int, name: String) {
        view.tap(field)
        val list = activity.screen().dialog<CommonSelectedDialog>().requireView().findViewById<RecyclerView>(R.id.rvList)
        list.rows().single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == name }.tap(R.id.btnSelected)
        // settle(0) runs queued work so the choice reaches the fields before the next check.
        Host.settle(0)
    }

    private fun text(id: Int) = view.findViewById<EditText>(id).text.toString()

    @Test
    fun aManagerWithNoBrandPicksBrandAndBranchAndHomeShowsThem() {
        // A brand with several branches leaves the branch empty and confirm disabled until a
        // branch is picked.
        pick(R.id.etBrand, "กาแฟดี")
        assertEquals("", text(R.id.etBranch))
        assertFalse(view.findViewById<View>(R.id.btConfirm).isEnabled)
        pick(R.id.etBranch, "สาขาอารีย์")
        view.tap(R.id.btConfirm)
        Host.until { activity.screen() is HomeFragment }
        // Confirming stores the picked branch's id, B01-2, on the last user.
        assertEquals("B01-2", Users.getInstance(RuntimeEnvironment.getApplication()).getLastUser().profile.branchId)
        val home = activity.screen().requireView()
        // Home fills in the names asynchronously, so the test waits for the branch name before
        // reading the brand name.
        Host.until { home.findViewById<TextView>(R.id.tvBranchName).text.toString() == "สาขาอารีย์" }
        assertEquals("กาแฟดี", home.findViewById<TextView>(R.id.tvBrandName).text.toString())
    }

    @Test
    fun aSingleBranchIsChosenByItself() {
        // A brand with exactly one branch fills that branch in and enables confirm without a
        // second pick.
        pick(R.id.etBrand, "ขนมปังอุ่น")
        assertEquals("สาขาเดียว", text(R.id.etBranch))
        assertTrue(view.findViewById<View>(R.id.btConfirm).isEnabled)
    }

    @Test
    fun aBrandWithNoBranchShowsItsAlertAndDropsTheBranchOfTheBrandBefore() {
        pick(R.id.etBrand, "กาแฟดี")
        pick(R.id.etBranch, "สาขาสยาม")
        // Switching to a brand with no branches clears the earlier branch, shows brand_not_found
        // and disables confirm.
        pick(R.id.etBrand, "ร้านใหม่")
        assertEquals("", text(R.id.etBranch))
        assertEquals(activity.getString(R.string.brand_not_found), activity.snackbar())
        assertFalse(view.findViewById<View>(R.id.btConfirm).isEnabled)
    }
}
