package evbevo.daylyshop

import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import backend.BackendServer
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.view.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Robolectric as the app's host: the backend stand-in that the app is pointed at, the device
 * conditions that the start and the tests share, and the launch of the real MainActivity.
 */
object Host {

    /** One stand-in for the whole run; the app's singletons keep the address they first read. */
    val backend: BackendServer by lazy {
        BackendServer.start().also { System.setProperty("daylyshop.baseUrl", it.url) }
    }

    /** A device as after a fresh install, against a stand-in back at its seed data. */
    fun reset() {
        backend.reset()
        val app = RuntimeEnvironment.getApplication()
        Cookie.getInstance(app).clear()
        Users.getInstance(app).clear()
    }

    /** Starts MainActivity as the launcher would. No browser with Custom Tabs is installed. */
    fun launch(): ActivityController<MainActivity> {
        backend
        shadowOf(RuntimeEnvironment.getApplication())
            .declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until condition holds; the
     * stand-in answers on other threads meanwhile. Fails after timeoutMillis of real time.
     */
    fun until(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idleFor(Duration.ofMillis(STEP_MILLIS))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $timeoutMillis ms" }
            Thread.sleep(STEP_MILLIS)
        }
    }

    /** Runs the main looper for about millis of real time, its clock moving on with it. */
    fun settle(millis: Long = 1000) {
        repeat((millis / STEP_MILLIS).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
            Thread.sleep(STEP_MILLIS)
        }
    }

    private const val STEP_MILLIS = 20L
}
