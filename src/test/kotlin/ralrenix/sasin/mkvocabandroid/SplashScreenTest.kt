package ralrenix.sasin.mkvocabandroid

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.splashscreen.SplashScreenActivity

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : AppTestSupport() {

    @Test
    fun launcherStartsThroughApplicationAndGoesToLoginWhenLoggedOut() {
        assertEquals(MKApplication::class.java, RuntimeEnvironment.getApplication().javaClass)
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(true, activity.findViewById<android.view.View>(R.id.statusText) != null)
        var next: android.content.Intent? = null
        waitUntil { advance(500); next = nextStarted(activity); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }
}
