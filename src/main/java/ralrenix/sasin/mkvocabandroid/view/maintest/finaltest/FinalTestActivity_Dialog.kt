/*
 * Asks the user to confirm before leaving the test; Exit closes the activity, and Cancel only
 * dismisses the dialog.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

import androidx.appcompat.app.AlertDialog
import ralrenix.sasin.mkvocabandroid.R

fun FinalTestActivity.displayQuitTestDialog() {
    AlertDialog.Builder(this).apply {
        setTitle("Exit?")
        setMessage("Do you want to exit the exercise?")
        setPositiveButton(R.string.exit) { dialog, _ ->
            dialog.dismiss()
            // The qualified this refers to the activity, not the dialog builder.
            this@displayQuitTestDialog.finish()
        }
        setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        show()
    }
}
