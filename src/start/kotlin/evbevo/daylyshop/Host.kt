package evbevo.daylyshop

import android.content.ComponentName
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import backend.BackendServer
import com.karumi.dexter.Dexter
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.services.repos.remote.HttpManager
import evbevo.daylyshop.utils.TaskUtils
import ch.peldador.lib.core.utils.SingletonHolder
import evbevo.daylyshop.view.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Robolectric as the app's host: the backend stand-in that the app is pointed at, the device
 * conditions that the start and the tests share, and the launch of the real MainActivity.
 */
object Host {

    /** One stand-in for the whole run; the app's singletons keep the address they first read. */
    val backend: BackendServer by lazy {
        BackendServer.start().also { System.setProperty("daylyshop.baseUrl", it.url) }
    }

    /**
     * A device as after a fresh install, against a stand-in back at its seed data. The app's
     * singletons, the scanner's throttle and Dexter's pending request outlive a test in Robolectric's
     * sandbox, so they start anew for the next one.
     */
    fun reset() {
        backend.reset()
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        listOf(Cookie, Users, HttpManager).forEach { instance.set(it, null) }
        TaskUtils.lastTimestamp = -TimeUnit.DAYS.toMillis(1)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Starts MainActivity as the launcher would, on a phone with a back camera and a browser with
     * Custom Tabs; created runs once the activity and its first screen are created. Unless resume,
     * it stays started behind another window, so that its first screen waits.
     */
    fun launch(resume: Boolean = true, created: (MainActivity) -> Unit = {}): ActivityController<MainActivity> {
        backend
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName("com.android.chrome", "Browser"), Browser().onBind(Intent())
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        created(controller.get())
        controller.start().postCreate(null)
        return if (resume) controller.resume().visible() else controller
    }

    /** The browser's Custom Tabs service, another program: it takes every call and does nothing. */
    private class Browser : CustomTabsService() {
        override fun warmup(flags: Long) = true
        override fun newSession(sessionToken: CustomTabsSessionToken) = true
        override fun mayLaunchUrl(token: CustomTabsSessionToken, url: Uri?, extras: Bundle?, others: List<Bundle>?) = true
        override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(token: CustomTabsSessionToken, bundle: Bundle?) = true
        override fun requestPostMessageChannel(token: CustomTabsSessionToken, postMessageOrigin: Uri) = true
        override fun postMessage(token: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_SUCCESS
        override fun validateRelationship(token: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = true
        override fun receiveFile(token: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = true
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
        shadowOf(Looper.getMainLooper()).idle()
        repeat((millis / STEP_MILLIS).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
            Thread.sleep(STEP_MILLIS)
        }
    }

    private const val STEP_MILLIS = 20L
}
