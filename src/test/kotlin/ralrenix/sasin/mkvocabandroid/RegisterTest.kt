/*
 * Drives sign-up end to end against the server behind userServices: from the login screen into the
 * two-step register activity, through field validation, an error dialog, a gallery avatar and a
 * cancelled camera shot, to a successful registration. The stored state is then cleared and the
 * same credentials log in again. The server copy of the avatar is downloaded and compared with the
 * picked picture by size and colour. A second test checks that closing the register screen asks
 * first. Helpers wait for the container fragment to change and feed a picked picture back as an
 * activity result.
 */
package ralrenix.sasin.mkvocabandroid

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.userServices
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.register.NameRegisterFragment
import ralrenix.sasin.mkvocabandroid.view.register.RegisterActivity
import ralrenix.sasin.mkvocabandroid.view.register.UserRegisterFragment
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTestSupport() {

    @Test
    fun newStudentRegistersWithAvatarThenLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.textViewRegister).performClick()
        // The register screen is built from the intent the login screen started, so any extras
        // that tap put on it reach the activity.
        val register = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted(login)).setup().get()
        // The steps are read only after a token has been stored.
        waitUntil { SharedPreferences.token.isNotBlank() }
        var step = step(register, NameRegisterFragment::class.java)
        assertEquals("1/2", register.findViewById<TextView>(R.id.textRegisterState).text.toString())
        step.findViewById<EditText>(R.id.editTextFirstName).setText("Mali")
        assertFalse(step.findViewById<Button>(R.id.buttonNext).isEnabled)
        step.findViewById<EditText>(R.id.editTextLastName).setText("Suksan")
        step.findViewById<Button>(R.id.buttonNext).performClick()

        step = step(register, UserRegisterFragment::class.java)
        assertEquals("2/2", register.findViewById<TextView>(R.id.textRegisterState).text.toString())
        step.findViewById<Button>(R.id.buttonBack).performClick()
        step = step(register, NameRegisterFragment::class.java)
        assertEquals("1/2", register.findViewById<TextView>(R.id.textRegisterState).text.toString())
        // Next is pressed again with no retyping after going back, so the names typed earlier must
        // still be in their fields.
        step.findViewById<Button>(R.id.buttonNext).performClick()

        step = step(register, UserRegisterFragment::class.java)
        step.findViewById<EditText>(R.id.editTextUsername).setText("mali")
        step.findViewById<EditText>(R.id.editTextEmail).setText("somchai@school.example")
        step.findViewById<EditText>(R.id.editTextPassword).setText("secret1")
        step.findViewById<EditText>(R.id.editTextConfirmPassword).setText("secret")
        assertFalse(step.findViewById<Button>(R.id.buttonConfirm).isEnabled)
        step.findViewById<EditText>(R.id.editTextConfirmPassword).setText("secret1")
        // This first attempt ends in an Error dialog instead of finishing. Once the dialog is
        // dismissed the screen stays open, so the form can be sent again later with a different
        // email.
        step.findViewById<Button>(R.id.buttonConfirm).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Error", error.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !error.isShowing }
        assertFalse(register.isFinishing)

        pickAvatar(register, step)
        // Then a photo is started and cancelled: the picked picture stays the avatar.
        installCameraApp()
        step.findViewById<View>(R.id.imageProfileRegister).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // The camera choice must have started an image-capture request. Answering it as cancelled,
        // with no data, must leave the gallery picture as the avatar.
        val capture = shadowOf(register).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        shadowOf(register).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        step.findViewById<EditText>(R.id.editTextEmail).setText("mali@school.example")
        step.findViewById<Button>(R.id.buttonConfirm).performClick()
        waitUntil { register.isFinishing }
        // The sequence pulls started intents until none is left, so a count of one proves the
        // success path opened MainActivity only once.
        val started = generateSequence { nextStarted(register) }.map { it.component?.className }.toList()
        assertEquals(1, started.count { it == MainActivity::class.java.name })
        assertTrue(SharedPreferences.isLoggedIn)
        // The server's full name is the first and last name from step one, joined by a space.
        assertEquals("Mali Suksan", userServices(true).userDetail().blockingFirst().data?.user?.full_name)

        // Clearing the stored preferences makes the second login start without the state the
        // registration left behind.
        SharedPreferences.clearPreference()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.editTextUsername).setText("mali")
        again.findViewById<EditText>(R.id.editTextPassword).setText("secret1")
        again.findViewById<Button>(R.id.buttonLogin).performClick()
        waitUntil { again.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(again)!!.component!!.className)
        // The server holds the picked picture, which the app sends as a JPEG.
        val avatar = userServices(true).userDetail().blockingFirst().data?.user?.avatar!!
        assertTrue(avatar.contains("/images/avatar-"))
        val uploaded = ImageIO.read(URL(avatar))
        assertEquals(listOf(8, 8), listOf(uploaded.width, uploaded.height))
        val rgb = uploaded.getRGB(4, 4)
        // The red, green and blue bytes, taken by shifting 16, 8 and 0 bits, must each be within 7
        // of the picked colour, which leaves room for JPEG loss. For example, a red byte of 0x30
        // against the picked 0x33 differs by 3 and passes.
        assertTrue(listOf(16, 8, 0).all { abs((rgb shr it and 0xFF) - (PICKED shr it and 0xFF)) < 8 })
    }

    @Test
    fun closeAsksBeforeLeaving() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The first close is refused with the negative button and must not finish the activity;
        // the second is confirmed with the positive button and must finish it.
        register.findViewById<ImageButton>(R.id.buttonCloseRegister).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertFalse(register.isFinishing)
        register.findViewById<ImageButton>(R.id.buttonCloseRegister).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { register.isFinishing }
    }

    private companion object {
        /**
         * Colour that fills every pixel of the picked picture and that the downloaded avatar is
         * compared against.
         */
        const val PICKED = 0x3366CC
    }

    /** The view of the step now in the container, once it is [type]. */
    private fun step(activity: AppCompatActivity, type: Class<*>): View {
        // Fragment transactions may still be pending, so this waits until the container holds the
        // expected step type before asking for its view, which requireView needs to exist.
        waitUntil { type.isInstance(activity.supportFragmentManager.findFragmentById(R.id.container)) }
        return activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    }

    /** Taps the avatar, picks "from gallery" and returns a picture from the gallery. */
    private fun pickAvatar(activity: Activity, step: View) {
        // Storage permission is granted before the tap so the gallery choice runs with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An 8 by 8 PNG of a single colour is written to a temp file that is removed when the JVM
        // exits; its file Uri becomes the picked result.
        val picture = File.createTempFile("picture", ".png")
        picture.deleteOnExit()
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, PICKED)
        ImageIO.write(image, "png", picture)
        step.findViewById<View>(R.id.imageProfileRegister).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { true }
        // The neutral button must have started a pick request, which is answered with success and
        // the temp file's Uri as data.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }
}
