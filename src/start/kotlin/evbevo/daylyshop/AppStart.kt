/*
 * Runs the real app once under Robolectric on a 360 by 640 dp xhdpi screen. Host.reset puts the
 * backend and the app's singletons back to a fresh state, and Host.launch creates, resumes and
 * shows MainActivity. Host.settle then lets the main looper run. Finally the visible texts are
 * printed and the window is drawn into a PNG.
 */
package evbevo.daylyshop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (see README): launches the real MainActivity under Robolectric against the backend
 * stand-in, lets it settle, prints the texts on the screen and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        Host.reset()
        println("Backend stand-in at ${Host.backend.url}")
        val activity = Host.launch().get()
        // The settle time comes from the start.settleMillis system property, and is 3000 ms when
        // the property is unset.
        Host.settle(System.getProperty("start.settleMillis", "3000").toLong())
        val root = activity.window.decorView
        println("Screen texts:")
        texts(root).forEach { println("  $it") }
        // The decor view has been laid out by now, so at xhdpi this is 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/screen.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree, because isShown is false for any view under a
        // hidden ancestor.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
