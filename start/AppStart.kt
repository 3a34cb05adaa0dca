// The start: runs the app as its host does (LotteryApplication and the launcher MainActivity under
// Robolectric) against the stub lottery server, then prints what the screen shows and saves a
// picture of it to target/start.png. Run it with the README's start command.
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norrator.getLoto.MainActivity
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.LotteryStubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        LotteryStubServer.start()
        // setup runs create, start and resume, so the launcher's first screen is up before the
        // wait loop begins.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The welcome screen waits 1.5 s before the home screen; the home feed then loads over the
        // network on background threads, so real time passes along with the main looper's.
        repeat(40) {
            // The 40 rounds move the looper clock 4 s, well past the 1.5 s welcome delay, while
            // the 50 ms sleeps give the background fetch 2 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        println("Title: ${activity.supportActionBar?.title}")
        printTexts("Screen", activity.window.decorView)
        // A DialogFragment draws in its own window, so its texts are walked apart from the
        // activity's decor view.
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { dialog ->
            dialog.dialog?.window?.decorView?.let { printTexts("Dialog", it) }
        }
        val root = activity.window.decorView
        // The w360dp-h640dp-xhdpi qualifiers give a 720 by 1280 pixel screen at xhdpi's 2x
        // density, and the bitmap takes the laid-out decor view's size.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The target folder must already exist, since FileOutputStream does not create missing
        // folders.
        FileOutputStream("target/start.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun printTexts(label: String, view: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // isShown is false for a view under any hidden parent, so whole hidden branches are
            // skipped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(view)
        println("$label: ${texts.joinToString(" | ")}")
    }
}
