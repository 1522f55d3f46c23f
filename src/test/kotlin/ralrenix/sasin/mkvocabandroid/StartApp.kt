package ralrenix.sasin.mkvocabandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ralrenix.sasin.mkvocabandroid.view.splashscreen.SplashScreenActivity
import java.io.File

/**
 * The start command (see README), not part of the test run: Robolectric plays the Android host. It
 * creates MKApplication, launches the manifest's launcher activity against the in-process vocab-api
 * stand-in, runs the looper and clock past the splash screen, then prints and saves each screen the
 * app opens. Given -Dstart.username and -Dstart.password it types them into the login screen and
 * presses its button, as a user would. All behaviour stays in the app's own classes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        show(splash)
        val screen = follow(splash)
        val username = System.getProperty("start.username")
        if (!username.isNullOrEmpty()) {
            screen.findViewById<EditText>(R.id.editTextUsername).setText(username)
            screen.findViewById<EditText>(R.id.editTextPassword).setText(System.getProperty("start.password", ""))
            screen.findViewById<Button>(R.id.buttonLogin).performClick()
            follow(screen)
        }
    }

    /** Waits for [from] to start its next screen, launches that screen the way the host does, and shows it. */
    private fun follow(from: Activity): Activity {
        var next: Intent? = null
        waitUntil(30000) { advance(500); next = nextStarted(from); next != null }
        val type = Class.forName(next!!.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, next).setup().get()
        advance(3000)
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.simpleName}: screenshot ${file.absolutePath}")
    }
}
