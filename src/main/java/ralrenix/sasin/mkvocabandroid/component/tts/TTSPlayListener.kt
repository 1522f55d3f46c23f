/*
 * Receives notice when playback is started (play) or stopped (pause) from the view.
 */
package ralrenix.sasin.mkvocabandroid.component.tts

interface TTSPlayListener {

    fun onClickPlay()

    fun onClickPause()
}
