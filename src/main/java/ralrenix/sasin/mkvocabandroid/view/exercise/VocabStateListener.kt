/*
 * Callback that reports a finished exercise's lesson, type and nullable correctness flag.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType

interface VocabStateListener {

    fun onCompleteState(lessonId: String, state: ExerciseType, isCorrect: Boolean?)
}
