package ralrenix.sasin.mkvocabandroid

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.vocabapi.VocabApiServer
import java.time.Duration

/**
 * Runs each test against its own in-process vocab-api stand-in, seeded afresh, that the app's
 * RetrofitService is pointed at through the `vocab.api.url` setting.
 */
abstract class AppTestSupport {

    protected lateinit var server: VocabApiServer

    /** Final-test time is counted on the main looper's clock, the one the app's countdown runs on. */
    @Before
    fun startServer() {
        server = VocabApiServer.start(clock = SystemClock::uptimeMillis)
        // A device has one external-files folder; Robolectric makes one per test, so the roots that
        // FileProvider keeps (statically, per authority) go before each test.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        System.setProperty("vocab.api.url", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [condition] holds, while the app's background calls finish. */
    protected fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Moves the main looper's clock on, as time passing on a device would. */
    protected fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    protected fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The device's part for "Take photo": the camera is granted and a camera app answers the capture intent. */
    protected fun installCameraApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val cameraApp = ComponentName("example.camera", "example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }
}
