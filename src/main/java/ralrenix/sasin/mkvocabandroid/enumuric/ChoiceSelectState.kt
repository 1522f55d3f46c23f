/*
 * Mutable holder for one answer choice's text, selection and correctness flags.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

data class ChoiceSelectState(
    var content: String = "",
    var isSelected: Boolean = false,
    var isCorrect: Boolean = false
)
