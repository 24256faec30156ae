package evbevo.daylyshop

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import evbevo.daylyshop.view.ui.MainActivity

/** The main graph's host. */
fun MainActivity.navHost() = supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment

/** The destination id that the main graph shows. */
fun MainActivity.destination(): Int = navHost().navController.currentDestination!!.id

/** The screen that the main graph shows. */
fun MainActivity.screen(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

/** Waits until the main graph shows destination. */
fun MainActivity.waitFor(destination: Int) = Host.until { destination() == destination }

/** Types text into the field as a user would: focus, then the text. */
fun View.type(id: Int, text: String) {
    findViewById<EditText>(id).apply { requestFocus(); setText(text) }
    Host.settle(0)
}

/** Taps the view. */
fun View.tap(id: Int) {
    check(findViewById<View>(id).performClick()) { "nothing listens to the tap" }
    Host.settle(0)
}
