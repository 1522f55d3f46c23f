/*
 * Gives fragments short calls into their host activity: toasts, keyboard hiding and loading
 * indicators forward to the activity's own extensions, while the error dialog is built here. Each
 * helper calls requireActivity or requireContext, so it throws when the fragment is detached, and
 * the keyboard and loading helpers also throw unless the host is an AppCompatActivity.
 */
package ralrenix.sasin.mkvocabandroid.extention

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ralrenix.sasin.mkvocabandroid.R

fun Fragment.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    requireActivity().toast(message, duration)
}

fun Fragment.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    requireActivity().toast(message, duration)
}

fun Fragment.hideKeyboard() {
    (requireActivity() as AppCompatActivity).hideKeyboard()
}

fun Fragment.setKeyboardAlwaysHidden() {
    (requireActivity() as AppCompatActivity).setKeyboardAlwaysHidden()
}

/**
 * The default message is resolved with getString at call time, so it also needs an attached
 * fragment.
 */
fun Fragment.displayErrorDialog(message: String = getString(R.string.default_error_desc_dialog)) {
    requireContext().run {
        val builder = AlertDialog.Builder(requireContext())
            .apply {
                setTitle(getString(R.string.default_error_title_dialog))
                setMessage(message)
                setPositiveButton(getString(R.string.default_error_button_text)) { di, _ ->
                    di.dismiss()

                }
                // Back presses and taps outside cannot close the dialog, so only the button
                // dismisses it.
                setCancelable(false)
            }
        builder.show()
    }

}

fun Fragment.showLoading() {
    (requireActivity() as AppCompatActivity).showLoading()
}

fun Fragment.hideLoading() {
    (requireActivity() as AppCompatActivity).hideLoading()
}
