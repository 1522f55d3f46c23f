/*
 * Context extensions that show toasts, build or start explicit intents to a class given as a
 * reified type, read colors, and open a Play Store listing. toPlayStore tries the market URI first
 * and falls back to the web URL, and both listing helpers go through it.
 */
package ralrenix.sasin.mkvocabandroid.extention

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

fun Context.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

inline fun <reified T> Context.intent(): Intent {
    return Intent(this, T::class.java)
}

inline fun <reified T> Context.intent(body: Intent.() -> Unit): Intent {
    val intent = Intent(this, T::class.java)
    body.invoke(intent)
    return intent
}

/**
 * On a null receiver nothing starts and the call returns null; T must be an AppCompatActivity
 * subclass.
 */
inline fun <reified T : AppCompatActivity> Context?.startActivity() = this?.let {
    it.startActivity(Intent(it, T::class.java))
}

fun Context.getColorCompat(color: Int) = ContextCompat.getColor(this, color)

/**
 * Reads the id as a string resource, not a color resource; a missing id yields white, "#ffffff".
 */
fun Context.getColorRes(colorId: Int): String {
    return try {
        resources.getString(colorId)
    } catch (e: Resources.NotFoundException) {
        "#ffffff"
    }
}

fun Context.toPlayStore(appPackageName: String) {
    try {
        this.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (e: ActivityNotFoundException) {
        // Reached only when no activity handles the market URI; this second start is not caught,
        // so it can still throw.
        this.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }
}

fun Context.toMkVocabInPlayStore() {
    val appPackageName: String = packageName
    this.toPlayStore(appPackageName)
}

fun Context.toGoogleTTSInPlayStore() {
    this.toPlayStore("com.google.android.tts")
}
