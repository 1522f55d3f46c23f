/*
 * Callback that reports a vocabulary answer by its id; isCorrect is false when the caller leaves
 * it out.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

interface FinalTestListener {
    fun onAnswered(vocabId: String, isCorrect: Boolean = false)
}
