/*
 * Robolectric tests that follow SplashScreenActivity to each place it can lead: LoginActivity when
 * logged out, MainActivity after a stored token passes the server checks, and the dialogs chosen
 * by the remote-config JSON or by a failing server. Each case first writes its JSON to a temp file
 * and names that file in the "firebase.remote.config" property; only then does it build the
 * activity, because the remote config reads the file when it fetches. The helpers nextDialog and
 * nextScreen poll with waitUntil and advance the clock 500 ms on each round. The field seen lets
 * successive nextDialog calls in one test skip a dialog that was already checked.
 */
package ralrenix.sasin.mkvocabandroid

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.toRequestBody
import ralrenix.sasin.mkvocabandroid.extention.userServices
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.splashscreen.SplashScreenActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : AppTestSupport() {

    @After
    fun restoreRemoteConfig() {
        // Clearing the property makes later tests read /remote_config.json from the class path
        // again instead of a leftover temp file.
        System.clearProperty("firebase.remote.config")
    }

    @Test
    fun launcherStartsThroughApplicationAndGoesToLoginWhenLoggedOut() {
        // The application under test must be MKApplication, so the splash runs after the app's own
        // startup code.
        assertEquals(MKApplication::class.java, RuntimeEnvironment.getApplication().javaClass)
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(true, activity.findViewById<android.view.View>(R.id.statusText) != null)
        assertEquals(LoginActivity::class.java.name, nextScreen(activity))

        // No remote value set at all: nothing is asked of the user, and the check goes on.
        useRemoteConfig("{}")
        assertEquals(LoginActivity::class.java.name, nextScreen(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()))
    }

    @Test
    fun storedTokenSendsInstanceIdAndGoesToMain() {
        logInThroughApi()
        // Only create() runs here, so the watcher below is attached before start and resume set
        // any further status text.
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).create()
        val activity = controller.get()
        val shown = ArrayList<String>()
        activity.findViewById<TextView>(R.id.statusText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { shown += s.toString() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // These are the remaining lifecycle steps that setup() would have run after create().
        controller.start().postCreate(null).resume().visible()
        assertEquals(MainActivity::class.java.name, nextScreen(activity))
        // LiveData's postValue may merge steps that come close together, so any of them may be missed.
        val steps = listOf("update user token", "Profile updated", "validate user status", "check user detail", "Success")
        assertTrue(shown.toString(), shown.isNotEmpty() && steps.containsAll(shown))

        var instanceId: String? = null
        // The instance-id task completes on a background thread, so the listener sets instanceId
        // later and waitUntil polls until it has run.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceId = it!!.token }
        waitUntil { instanceId != null }
        // The server's user detail must carry that token as app_token, which shows the splash sent
        // it to the server.
        assertEquals(instanceId, userServices(true).userDetail().blockingFirst().data?.user?.app_token)
    }

    @Test
    fun serverErrorAndRemoteConfigStatesShowTheirDialogs() {
        // With code "W", minimum version "2.0.0" and no forced update, the expected result is a
        // "Notice" dialog with the given message.
        val notice = splashWith("W", "Lessons may load slowly today.", "2.0.0", false)
        var splash: Activity = notice.get()
        var dialog = nextDialog()
        assertEquals("Notice" to "Lessons may load slowly today.", text(dialog, R.id.alertTitle) to text(dialog, android.R.id.message))
        // Away and back (to another app and return): the notice is not shown a second time.
        notice.pause().resume()
        advance(500)
        // The latest dialog is still the same instance after the pause and resume, so no second
        // notice was created.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))

        splash = splashWith("M", "Back at 6 pm.", "2.0.0", false).get()
        dialog = nextDialog()
        assertEquals("Maintenance" to "Back at 6 pm.", text(dialog, R.id.alertTitle) to text(dialog, android.R.id.message))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { splash.isFinishing }

        // Minimum version "2.1.0" with force_update true gives an "Update" dialog whose negative
        // button reads "Exit".
        splash = splashWith("A", "", "2.1.0", true).get()
        dialog = nextDialog()
        assertEquals("Update" to "Exit", text(dialog, R.id.alertTitle) to dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // The positive button must start an intent that opens the app's store page by package
        // name.
        assertEquals("market://details?id=ralrenix.sasin.mkvocabandroid", nextStarted(splash)!!.dataString)

        // The same minimum version without a forced update gives a dialog titled with that
        // version, and its negative button lets the user continue to login.
        splash = splashWith("A", "", "2.1.0", false).get()
        dialog = nextDialog()
        assertEquals("Version 2.1.0 is available", text(dialog, R.id.alertTitle))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))

        logInThroughApi()
        // Nothing is expected to answer on port 1, so the logged-in user check fails and the
        // server-error dialog appears.
        System.setProperty("vocab.api.url", "http://localhost:1/")
        splash = splashWith("A", "", "2.0.0", false).get()
        dialog = nextDialog()
        assertEquals("server error, please try again later.", text(dialog, android.R.id.message))
        assertEquals("Retry" to "Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text to dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // The server is back: Retry checks the user again and goes on to the main screen.
        System.setProperty("vocab.api.url", server.baseUrl)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen(splash))
    }

    /** Stores the student's token the way the app's login does, from the app's own API call. */
    private fun logInThroughApi() {
        // The !! operators fail the test if the login answer holds no data or no token.
        SharedPreferences.putToken(userServices().login("student".toRequestBody(), "student123".toRequestBody()).blockingFirst().data!!.token!!)
        // Setting this flag sends the splash down its logged-in path.
        SharedPreferences.isLoggedIn = true
    }

    private fun splashWith(code: String, message: String, minimumVersion: String, forceUpdate: Boolean): ActivityController<SplashScreenActivity> {
        useRemoteConfig("""{"remote_app_validate": {"status": {"code": "$code", "message": "$message"},
            "version": {"force_update": $forceUpdate, "minimum_version": "$minimumVersion"}}}""")
        return Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
    }

    /** Points the remote-config stand-in at a file holding [json]. */
    private fun useRemoteConfig(json: String) {
        val file = File.createTempFile("remote_config", ".json")
        file.deleteOnExit()
        file.writeText(json)
        // A new file is used on each call and deleted when the JVM exits; only the path in the
        // property decides which file is read.
        System.setProperty("firebase.remote.config", file.path)
    }

    /**
     * JUnit creates a new test instance for each test method, so seen starts out null in every
     * test.
     */
    private var seen: Dialog? = null

    /** Waits for the next dialog: the first shown since the last one seen. */
    private fun nextDialog(): AlertDialog {
        // A dialog counts as next only if it is a different instance from seen and is currently
        // showing.
        waitUntil { advance(500); ShadowDialog.getLatestDialog().let { it !== seen && it?.isShowing == true } }
        seen = ShadowDialog.getLatestDialog()
        // The cast throws if the latest dialog is not an androidx AlertDialog.
        return seen as AlertDialog
    }

    private fun text(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    private fun nextScreen(activity: Activity): String {
        var next: android.content.Intent? = null
        waitUntil { advance(500); next = nextStarted(activity); next != null }
        // The call fails if the started intent names no component.
        return next!!.component!!.className
    }
}
