/*
 * Callback for passing on a single letter the user picks, as a String.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

interface SetOnSelectedAlphabet {

    fun onSelectingLetter(letter: String)
}
