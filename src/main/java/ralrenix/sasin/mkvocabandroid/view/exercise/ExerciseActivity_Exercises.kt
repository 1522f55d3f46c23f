/*
 * Chooses which fragment shows a vocab item from its integer type code and puts it in
 * R.id.container. Each exercise replaces the previous one with no back-stack entry, so earlier
 * exercises cannot be returned to through the fragment back stack. Several codes share a fragment,
 * and each private helper only builds its fragment with newInstance and swaps it in.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentWithAnimationNoBackStack
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

fun ExerciseActivity.displayExercise(it: ExerciseViewModel.VocabLearn) {
    // This `when` is a statement with no else branch, so a code not listed, such as 0 or 13,
    // matches nothing and leaves the current fragment on screen.
    when (it.vocab.type) {
        1 -> {
            displayExerciseLearning(it.vocab)
        }
        4 -> {
            displayExerciseMeanTH(it.vocab)
        }
        // Codes 2, 3, 7 and 9 all open the same English choice fragment. Any difference between
        // them has to come from the vocab data.
        2, 3, 7, 9 -> {
            displayExerciseEn(it.vocab)
        }
        5, 10 -> {
            displayExerciseCollectWord(it.vocab)
        }
        // Codes 8, 11 and 12 share the speaking fragment.
        11, 12, 8 -> {
            displayExerciseSpeak(it.vocab)
        }
        6 -> {
            displayExerciseFreeText(it.vocab)
        }

    }
}

private fun ExerciseActivity.displayExerciseLearning(learning: Vocabs.Vocab) {
    // Each helper passes the whole Vocabs.Vocab to its fragment's newInstance.
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseLearnFragment.newInstance(learning))
}

private fun ExerciseActivity.displayExerciseMeanTH(exercise: Vocabs.Vocab) {
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseMeanTHFragment.newInstance(exercise))
}

private fun ExerciseActivity.displayExerciseEn(exercise: Vocabs.Vocab) {
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseChoiceENFragment.newInstance(exercise))
}

private fun ExerciseActivity.displayExerciseCollectWord(exercise: Vocabs.Vocab) {
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseCollectFragment.newInstance(exercise))
}

private fun ExerciseActivity.displayExerciseSpeak(exercise: Vocabs.Vocab) {
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseSpeakFragment.newInstance(exercise))
}

private fun ExerciseActivity.displayExerciseFreeText(exercise: Vocabs.Vocab) {
    replaceFragmentWithAnimationNoBackStack(R.id.container, ExerciseFreeTextFragment.newInstance(exercise))
}
