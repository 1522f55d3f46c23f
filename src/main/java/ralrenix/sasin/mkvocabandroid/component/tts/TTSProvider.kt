package ralrenix.sasin.mkvocabandroid.component.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import ralrenix.sasin.mkvocabandroid.constant.GOOGLE_TTS
import java.util.Locale

class TTSProvider(
        private val context: Context,
        private val listener: UtteranceProgressListener? = null) : UtteranceProgressListener(), TTSInterface, TextToSpeech.OnInitListener {
    private var isSpeaking: Boolean = false
    private var speakCount: Int = 0
    private var textToSpeech: TextToSpeech? = null
    private var lang: Locale = TTSLanguage.EN_US.locale
    private var message: String = ""
    private var speedRate: Float = 1f

    override fun setupLanguage(locale: TTSLanguage) {
        this.lang = locale.locale
    }

    /**
     * Only read when the engine is created, so a change applies after the next engine creation.
     */
    override fun setSpeedRate(speedRate: Float) {
        this.speedRate = speedRate
    }

    override fun speak(message: String, id: String) {
        // Stored because the first call only creates the engine; the text is spoken later from
        // onInit once initialisation succeeds.
        this.message = message
        if (!isSpeaking) {
            textToSpeech = TextToSpeech(context, this, GOOGLE_TTS).apply {
                // When a listener is supplied it receives the callbacks instead of this provider,
                // so onDone/onError here do not run quit(). Inside apply, `this` is the engine,
                // hence this@TTSProvider.
                this.setOnUtteranceProgressListener(listener ?: this@TTSProvider)
                // can adjust speaking speed and pitch by editing
                this.setSpeechRate(speedRate)
                this.setPitch(1f)
            }
            isSpeaking = true
        } else {
            startSpeak(id)
        }
    }

    fun getTTS(): TextToSpeech? {
        return textToSpeech
    }

    override fun stopSpeak() {
        quit()
    }

    private fun startSpeak(utteranceId: String = "") {
        speakCount++
        textToSpeech?.apply {
            // Set before every utterance, so a setupLanguage change applies to the next speak.
            language = lang
            // QUEUE_FLUSH drops anything still queued, so only the latest message plays.
            speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        }
    }

    /**
     * speakCount counts started utterances. Each onDone, onError or stopSpeak takes one off, and
     * the engine shuts down only at zero. Example: two speaks make 2, one onDone leaves 1 and
     * keeps the engine, the next reaches 0 and shuts down. A stop before the engine has started
     * speaking shuts it down too, and onInit then speaks nothing.
     */
    fun quit() {
        speakCount--
        if (speakCount <= 0) {
            speakCount = 0
            textToSpeech?.shutdown()
            isSpeaking = false
        }
    }

    override fun onStart(utteranceId: String?) {
        Log.d(this::class.java.simpleName.toString(), "UtteranceId: $utteranceId")
    }

    override fun onDone(utteranceId: String?) {
        quit()
    }

    override fun onError(utteranceId: String?) {
        quit()
    }

    override fun onInit(status: Int) {
        val defaultLanguage = textToSpeech?.defaultEngine
        Log.d(this::class.java.simpleName.toString(), "TTS default engine: $defaultLanguage")
        textToSpeech?.engines?.forEach {
            Log.d(this::class.java.simpleName.toString(), "TTS device engines: ${it.name}")
        }
        if (status == TextToSpeech.SUCCESS && isSpeaking) {
            // Uses the default empty utterance id.
            startSpeak()
        }
    }

}
