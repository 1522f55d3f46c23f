package ralrenix.sasin.mkvocabandroid.extention

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.LoadingView

fun Activity.setStatusBarColor(@ColorInt color: Int) {
    window.statusBarColor = color
}

/**
 * Replaces the container at once, with no back stack entry.
 */
fun AppCompatActivity.replaceFragmentNow(@IdRes containerId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment)
        .commitNowAllowingStateLoss()
}

/**
 * Every call adds a back stack entry, the first one included, so Back can pop to the previous step.
 */
fun AppCompatActivity.replaceFragmentWithAnimation(@IdRes containerId: Int, fragment: Fragment) {
    slideInReplace(containerId, fragment)
        .addToBackStack(null)
        .commit()
}

fun AppCompatActivity.replaceFragmentWithAnimationNoBackStack(@IdRes containerId: Int, fragment: Fragment) {
    slideInReplace(containerId, fragment)
        .commitAllowingStateLoss()
}

/** The new fragment slides in from the right; popping slides it back out. */
private fun AppCompatActivity.slideInReplace(@IdRes containerId: Int, fragment: Fragment) =
    supportFragmentManager.beginTransaction()
        .setCustomAnimations(
            R.anim.slide_in_right, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_right
        )
        .replace(containerId, fragment)

/**
 * One LoadingView per activity, kept as the tag of its decor view so it goes away with the activity.
 */
fun AppCompatActivity.showLoading() {
    val loadingView = window.decorView.tag as? LoadingView
        ?: LoadingView(this).also { window.decorView.tag = it }
    loadingView.showLoading()
}

fun AppCompatActivity.hideLoading() {
    (window.decorView.tag as? LoadingView)?.hideLoading()
}

fun AppCompatActivity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

fun AppCompatActivity.setKeyboardAlwaysHidden() {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}

fun AppCompatActivity.displayErrorDialog(message: String = getString(R.string.default_error_desc_dialog)) {
    AlertDialog.Builder(this)
        .apply {
            setTitle(getString(R.string.default_error_title_dialog))
            setMessage(message)
            setPositiveButton(getString(R.string.default_error_button_text)) { di, _ ->
                di.dismiss()
            }
            // Not cancelable, so the dialog closes only through the positive button.
            setCancelable(false)
        }
        .show()
}
