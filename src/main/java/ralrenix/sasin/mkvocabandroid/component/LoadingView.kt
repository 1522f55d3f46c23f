/*
 * Shows and hides a non-cancelable, untitled loading dialog with a transparent background over one
 * activity. Callers get the shared instance from initInstance and then pair showLoading with
 * hideLoading. Both calls do nothing once the activity is finishing.
 */
package ralrenix.sasin.mkvocabandroid.component

import android.app.Dialog
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import ralrenix.sasin.mkvocabandroid.R

/**
 * One instance per process, bound to the activity passed last: initInstance with another activity
 * replaces it.
 */
class LoadingView(private val activity: AppCompatActivity) {
    companion object {
        @Volatile
        private var instance: LoadingView? = null

        @Synchronized
        fun initInstance(context: AppCompatActivity): LoadingView =
            instance?.takeIf { it.activity === context } ?: synchronized(this) {
                instance?.takeIf { it.activity === context } ?: LoadingView(context).also { instance = it }
            }
    }

    /**
     * Built on the first call to showLoading or hideLoading and bound to this instance's activity.
     */
    private val loadingView: Dialog by lazy {
        Dialog(activity).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setContentView(R.layout.layout_loading_view)
            this.setCancelable(false)
            this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    private fun isLoading(): Boolean {
        return loadingView.isShowing
    }

    fun showLoading() {
        if (activity.isFinishing) {
            return
        }
        loadingView.show()
    }

    fun hideLoading() {
        if (activity.isFinishing) {
            return
        }
        // Only a showing dialog is dismissed, so repeated hideLoading calls do nothing extra.
        if (isLoading()) {
            loadingView.dismiss()
        }
    }
}
