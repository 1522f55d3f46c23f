/*
 * Checks the login screen under Robolectric. A wrong password shows an error dialog and leaves the
 * student logged out. The right password then finishes LoginActivity, starts MainActivity and
 * resets the stored flags. The first test sets those flags to their opposite values beforehand, so
 * the login can be seen overwriting them. A second test follows the forgot-password link into
 * WebViewActivity and closes it from its toolbar.
 */
package ralrenix.sasin.mkvocabandroid

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.view.browser.WebViewActivity
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTestSupport() {

    @Test
    fun studentLogsInAfterAWrongPasswordAndFlagsAreStored() {
        SharedPreferences.setSoundEffectTurnOn(false)
        SharedPreferences.setNotificationTurnOn(false)
        SharedPreferences.hasSchool = true
        // The greeting depends on the time of day, so any of the four phrases is accepted.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("MK Vocab", login.findViewById<TextView>(R.id.textAppName).text.toString())
        assertTrue(login.findViewById<TextView>(R.id.textSignIn).text.toString() in
                listOf("Good Morning!!", "Good Afternoon!!", "Good Evening!!", "Hello there!!"))
        assertTrue(login.findViewById<TextView>(R.id.textSignInDesc).text.isNotBlank())

        login.findViewById<EditText>(R.id.editTextUsername).setText("student")
        login.findViewById<EditText>(R.id.editTextPassword).setText("wrong")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        // The loading dialog is captured right after the click, before the reply arrives, so it
        // can later be checked as dismissed once the error dialog appears.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Error", error.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertFalse(loading.isShowing)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !error.isShowing }
        assertFalse(login.isFinishing)
        // After the error nothing has been started, and the logged-in flag is still false.
        assertNull(nextStarted(login))
        assertFalse(SharedPreferences.isLoggedIn)

        // The requests and answers stay out of the log of a build that is not debuggable.
        val logged = ArrayList<String>()
        // The handler collects every record sent to this logger while the second login runs.
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        login.findViewById<EditText>(R.id.editTextPassword).setText("student123")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        // The handler is removed once login finishes, so later code does not keep adding to this
        // list.
        waitUntil { login.isFinishing }
        okHttpLog.removeHandler(handler)
        // Neither the password nor the new token may appear in any collected record.
        assertTrue(logged.none { "student123" in it || SharedPreferences.token in it })
        assertEquals(MainActivity::class.java.name, nextStarted(login)!!.component!!.className)
        assertTrue(SharedPreferences.isLoggedIn && SharedPreferences.token.isNotBlank())
        // Both switches were off and hasSchool was true before login, and all three have flipped
        // afterwards. A successful login therefore overwrites these stored values.
        assertTrue(SharedPreferences.isSoundEffectTurnOn() && SharedPreferences.isNotificationTurnOn())
        assertFalse(SharedPreferences.hasSchool)
    }

    @Test
    fun forgotPasswordOpensItsPageInTheBrowserWhichCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.forgotPasswordButton).performClick()
        val intent = nextStarted(login)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The URL is read from the Intent's extra, so the check below does not depend on its
        // value.
        val url = intent.getStringExtra(ExtraConstants.EXTRA_URL.key)!!

        val browser = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(url, shadowOf(browser.findViewById<android.webkit.WebView>(R.id.contentWebView)).lastLoadedUrl)
        val toolbar = browser.findViewById<Toolbar>(R.id.browserToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(browser.isFinishing)
    }
}
