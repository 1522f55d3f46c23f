/*
 * A single callback that takes a position and an answer string.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

interface ChoiceSelectListener {
    fun onChoiceSelected(position: Int, answer: String)
}
