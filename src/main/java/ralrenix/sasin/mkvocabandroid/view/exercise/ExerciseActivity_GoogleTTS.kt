package ralrenix.sasin.mkvocabandroid.view.exercise

import ralrenix.sasin.mkvocabandroid.component.tts.TTSProvider

/**
 * Asks the user to install Google Text-To-Speech when the available engines don't include it.
 */
fun ExerciseActivity.checkGoogleTTSInstalled() {
    val tts = TTSProvider(this).getTTS()
    val installedEngines = tts?.engines
    var isInstalledGoogleTTS = false

    // With no TTS object there is no engine list, and no prompt is shown.
    if (installedEngines != null) {
        // Engines are matched by package name.
        installedEngines.forEach { engine ->
            if (engine.name == "com.google.android.tts") isInstalledGoogleTTS = true
        }

        if (!isInstalledGoogleTTS) {
            displayAskToInstallTTS()
        }
    }
}
