/*
 * Checks that dialogs still get shown when the fragment manager already holds other fragments. One
 * of those fragments is untagged, and one is of another kind sitting under the loading dialog's
 * own tag.
 */
package ch.peldador.lib.core.utils.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import evbevo.daylyshop.view.dialogs.CommonLoadingDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseDialogFragmentTest {

    @Test
    fun aDialogShowsWhereAnotherKindOfFragmentHasItsTag() {
        val manager = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        // A screen with no tag, and a headless fragment under the loading dialog's tag.
        manager.beginTransaction().add(android.R.id.content, Fragment()).add(Fragment(), CommonLoadingDialog.TAG).commitNow()
        val loading = CommonLoadingDialog.newInstance()
        loading.show(manager, CommonLoadingDialog.TAG)
        val untagged = BaseDialogFragment()
        // A null tag is accepted as well.
        untagged.show(manager, null)
        // show commits asynchronously, so the pending transactions are run before isAdded is
        // checked.
        manager.executePendingTransactions()
        assertTrue(loading.isAdded)
        assertTrue(untagged.isAdded)
    }
}
