package evbevo.daylyshop

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.karumi.dexter.DexterActivity
import com.google.gson.JsonObject
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.models.UserModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.view.dialogs.CommonAlertDialog
import evbevo.daylyshop.view.dialogs.CommonConfirmDialog
import evbevo.daylyshop.utils.widget.ScanQrCameraView
import evbevo.daylyshop.view.ui.MainActivity
import evbevo.daylyshop.view.ui.home.scanqr.common.CommonScannerActivity
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraPreview
import me.dm7.barcodescanner.core.CameraWrapper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main graph's host. */
fun MainActivity.navHost() = supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment

/** The destination id that the main graph shows. */
fun MainActivity.destination(): Int = navHost().navController.currentDestination!!.id

/** The screen that the main graph shows. */
fun MainActivity.screen(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

/**
 * Waits until the main graph's host shows the screen of destination. The screens often go back
 * through the fragment manager itself, past the nav controller, so the shown screen is what counts.
 */
fun MainActivity.waitFor(destination: Int) {
    val screen = (navHost().navController.graph.findNode(destination) as FragmentNavigator.Destination).className
    Host.until { navHost().childFragmentManager.primaryNavigationFragment?.javaClass?.name == screen }
}

/** Types text into the field as a user would: focus, then the text. */
fun View.type(id: Int, text: String) {
    findViewById<EditText>(id).apply { requestFocus(); setText(text) }
    Host.settle(0)
}

/** On the set-PIN screen: types pin, then the same again once the confirmation opens, and confirms. */
fun View.setNewPin(pin: String) {
    type(R.id.etPin, pin)
    Host.settle(600)
    type(R.id.etPinConfirm, pin)
    tap(R.id.btConfirm)
}

/** Taps the view. */
fun View.tap(id: Int) {
    check(findViewById<View>(id).performClick()) { "nothing listens to the tap" }
    Host.settle(0)
}

/** The text of the snackbar that shows, or null. */
fun MainActivity.snackbar(): String? =
    window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Taps the action of the snackbar that shows and waits until it has gone. */
fun MainActivity.closeSnackbar() {
    window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
    Host.until { snackbar() == null }
}

/** The dialog of type T that screen shows. */
inline fun <reified T : DialogFragment> Fragment.dialog(): T =
    childFragmentManager.fragments.filterIsInstance<T>().single()

/** Confirms the alert or the confirmation that screen shows. */
fun Fragment.confirmDialog() {
    val dialog = childFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .single { it is CommonConfirmDialog || it is CommonAlertDialog }
    dialog.requireView().tap(R.id.btConfirm)
}

/** Signs in at the stand-in (setting the PIN at a first sign-in, and the shop if given) and stores the session and the profile as the app does after a sign-in. */
fun storeSignedIn(email: String, password: String, pin: String, brandId: String = "", branchId: String = "") {
    val context = RuntimeEnvironment.getApplication()
    val gson = Gson()
    val first = gson.fromJson(call("POST", "v2/auth/email", "", """{"email":"$email","password":"$password"}"""), AuthModel::class.java)
    val pinBody = """{"pin":"$pin"}"""
    val auth = gson.fromJson(
        if (first.type == "setPin") call("PUT", "v2/me/pin", first.sessionToken, pinBody)
        else call("POST", "v2/auth/pin", first.sessionToken, pinBody),
        AuthModel::class.java
    )
    Cookie.getInstance(context).put(Cookie.AUTH_MODEL, gson.toJson(auth))
    if (branchId.isNotEmpty()) call("PATCH", "v2/me/shop", auth.sessionToken, """{"brandId":"$brandId","branchId":"$branchId"}""")
    val profile = gson.fromJson(call("GET", "v2/me/profile", auth.sessionToken, null), ProfileModel::class.java)
    Users.getInstance(context).saveUser(UserModel(auth = auth, profile = profile))
}

/** One request to the stand-in, as HeaderInterceptor sends it; returns the body of a 200 answer. */
fun call(method: String, path: String, token: String, body: String?): String {
    val request = Request.Builder().url(Host.backend.url + path)
        .header("Session-Token", token)
        .header("Request-Time", (System.currentTimeMillis() / 1000).toString())
        .method(method, body?.toRequestBody("application/json".toMediaType()))
        .build()
    OkHttpClient().newCall(request).execute().use {
        check(it.code == 200) { "$path answered ${it.code}" }
        return it.body!!.string()
    }
}

/** Whether the main graph's back stack holds destination. */
fun MainActivity.visited(destination: Int): Boolean =
    runCatching { navHost().navController.getBackStackEntry(destination) }.isSuccess

/** Moves the main looper's clock on by seconds, running what falls due. */
fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/**
 * Stores a signed-in session as storeSignedIn does, runs before, and launches the app as right after
 * that sign-in.
 */
fun launchSignedIn(
    email: String, password: String, pin: String, brandId: String = "", branchId: String = "", before: () -> Unit = {}
): MainActivity {
    storeSignedIn(email, password, pin, brandId, branchId)
    before()
    Cookie.getInstance(RuntimeEnvironment.getApplication()).put(Cookie.BY_PASS_PIN, "Y")
    val activity = Host.launch().get()
    Host.until { activity.visited(R.id.homeFragment) }
    return activity
}

/** The session that the app stores. */
fun sessionToken(): String =
    Gson().fromJson(Cookie.getInstance(RuntimeEnvironment.getApplication()).get(Cookie.AUTH_MODEL), AuthModel::class.java).sessionToken

/** Gives a customer points for spending at the stand-in, as the scan and points screens do. */
fun givePoints(qrCode: String, spending: Int, referenceCode: String = "") {
    val scanned = Gson().fromJson(call("POST", "v2/qrcode", sessionToken(), """{"data":"$qrCode"}"""), JsonObject::class.java)
    val data = scanned["data"].asJsonObject
    call("POST", "v2/points/submit", sessionToken(), """{"accountNumber":"${data["accountNumber"].asString}",
        "requestNumber":"${data["requestNumber"].asString}","spending":$spending,"appType":"POINT",
        "referenceCode":"$referenceCode"}""")
}

/** The rows that a list shows, as views. */
fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

/** Signs the manager in for the first brand's first branch, as launchSignedIn, and dismisses the staff alert. */
fun launchManager(before: () -> Unit = {}): MainActivity {
    val activity = launchSignedIn("manager@dayly.example", "secret1", "123456", "B01", "B01-1", before)
    activity.waitFor(R.id.homeFragment)
    Host.until { activity.screen().childFragmentManager.fragments.any { it is CommonAlertDialog } }
    activity.screen().confirmDialog()
    return activity
}

/** Signs the staff member in; the app opens the scanner, and the camera is granted. */
fun launchStaffAtScanner(): MainActivity {
    val activity = launchSignedIn("staff@dayly.example", "secret2", "135790")
    activity.waitFor(R.id.homeScanQrFragment)
    grantCamera(activity)
    return activity
}

/**
 * Grants the camera when Dexter asks: launches the DexterActivity that the app started, as Android
 * would. Dexter asks through the one it still holds when it has run before.
 */
fun grantCamera(activity: Activity) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    Host.settle(0)
    if (shadowOf(activity).peekNextStartedActivity()?.component?.className != DexterActivity::class.java.name) return
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
    Host.settle(0)
    // It finishes itself once it has asked.
    check(dexter.get().isFinishing)
    dexter.pause().stop().destroy()
}

/** The camera that scanner has opened, or null. */
fun ScanQrCameraView.camera(): Camera? =
    (BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }.get(this) as CameraWrapper?)?.mCamera

/**
 * Puts a QR code of text before the camera: one preview frame (grey bytes) with the code in its
 * middle.
 */
fun ScanQrCameraView.show(text: String) {
    Host.until { camera() != null }
    val camera = camera()!!
    // The preview starts when its surface is ready, which the device's display would tell it.
    if (!shadowOf(camera).isPreviewing) views().filterIsInstance<CameraPreview>().single().showCameraPreview()
    val size = camera.parameters.previewSize
    val side = minOf(size.width, size.height) / 2
    val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
    val frame = ByteArray(size.width * size.height) { -1 }
    val left = (size.width - side) / 2
    val top = (size.height - side) / 2
    for (y in 0 until side) for (x in 0 until side) if (code[x, y]) frame[(top + y) * size.width + left + x] = 0
    shadowOf(camera).invokePreviewCallback(frame)
    Host.settle(0)
}

/** This view and every view inside it. */
fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).views() } } ?: emptyList())

/**
 * Runs the reference scanner that screen started for a result, as Android would: grants the camera,
 * shows it a QR code of text and hands the scanner's result back to the screen's activity.
 */
fun MainActivity.scanReference(text: String) {
    advance(2)
    val started = shadowOf(this).nextStartedActivityForResult
    check(started.intent.component?.className == CommonScannerActivity::class.java.name)
    shadowOf(this).nextStartedActivity
    val scanner = Robolectric.buildActivity(CommonScannerActivity::class.java, started.intent).setup().get()
    grantCamera(scanner)
    scanner.window.decorView.findViewById<ScanQrCameraView>(R.id.scannerCameraView).show(text)
    Host.until { scanner.isFinishing }
    shadowOf(this).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    Host.settle(0)
}

/** The app as Android starts it again after it finished itself and started its own intent. */
fun MainActivity.restarted(): MainActivity {
    Host.settle(0)
    check(isFinishing)
    val intent = shadowOf(this).nextStartedActivity
    check(intent.component?.className == MainActivity::class.java.name)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Every dialog that the app shows, in every screen. */
fun MainActivity.dialogs(): List<DialogFragment> {
    fun under(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + under(it.childFragmentManager) }
    return under(supportFragmentManager).filterIsInstance<DialogFragment>()
}

/** The settings row titled title. */
fun MainActivity.settingsRow(title: String): View =
    screen().requireView().findViewById<RecyclerView>(R.id.rvList).rows()
        .single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }
