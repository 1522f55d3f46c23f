/*
 * Builds the two confirmation dialogs the exercise screen uses. One asks the user to install a
 * text-to-speech engine and offers a store page or closing the screen. The other confirms leaving
 * the exercise and is shown in place of the default back behaviour.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.toGoogleTTSInPlayStore

fun ExerciseActivity.displayAskToInstallTTS() {
    AlertDialog.Builder(this).apply {
        setTitle("Engine is not exist?")
        setMessage("Exercise require text to speech engine, Please install before use.")
        setPositiveButton("Install", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, which: Int) {
                // The activity stays open here, so the user comes back to the exercise after
                // visiting the store.
                context.toGoogleTTSInPlayStore()
                di?.dismiss()
            }
        })
        setNegativeButton("Later", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, which: Int) {
                // Declining ends the exercise instead of going on without speech.
                finish()
                di?.dismiss()
            }
        })
    }.show()
}

fun ExerciseActivity.displayQuitExerciseDialog() {
    AlertDialog.Builder(this).apply {
        setTitle("Exit?")
        setMessage("Do you want to exit the exercise?")
        setPositiveButton(R.string.exit, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, which: Int) {
                finish()
                di?.dismiss()
            }
        })
        setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, which: Int) {
                // Cancel only dismisses the dialog, so the current exercise and any running
                // countdown go on.
                di?.dismiss()
            }
        })
    }.show()
}
