/*
 * Declares the text-to-speech operations: setting the language, speaking a message under an id,
 * setting the speed and stopping.
 */
package ralrenix.sasin.mkvocabandroid.component.tts

interface TTSInterface {
    fun setupLanguage(locale: TTSLanguage)

    fun speak(message: String, id: String = "tts_google")

    fun setSpeedRate(speedRate: Float = 1.0f)

    fun stopSpeak()
}
