/*
 * Shared string constants, including the engine package that TTSProvider passes to TextToSpeech.
 */
package ralrenix.sasin.mkvocabandroid.constant

const val NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
const val GOOGLE_TTS = "com.google.android.tts"
const val API_KEY = "YOUR_API_KEY"
const val STAFF_USER = "staff@school.example"
const val STAFF_PASSWORD = "YOUR_STAFF_PASSWORD"
