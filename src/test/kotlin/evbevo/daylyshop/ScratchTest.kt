package evbevo.daylyshop

import androidx.recyclerview.widget.RecyclerView
import evbevo.daylyshop.view.dialogs.CommonSelectedDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun debug() {
        Host.reset()
        val activity = launchSignedIn("manager@dayly.example", "secret1", "123456")
        activity.waitFor(R.id.brandFragment)
        val view = activity.screen().requireView()
        Host.until { view.findViewById<android.view.View>(R.id.etBrand).isEnabled }
        view.tap(R.id.etBrand)
        Host.settle(500)
        val d = activity.screen().dialog<CommonSelectedDialog>()
        val list = d.requireView().findViewById<RecyclerView>(R.id.rvList)
        println("DBG count=${list.adapter?.itemCount} children=${list.childCount} w=${list.width} h=${list.height} shown=${d.dialog?.isShowing} root=${d.requireView().width}x${d.requireView().height} attached=${list.isAttachedToWindow}")
    }
}
