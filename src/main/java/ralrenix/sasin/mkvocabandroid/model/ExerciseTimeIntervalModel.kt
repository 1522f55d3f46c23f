/*
 * Plain holder for two Long time values, both defaulting to zero.
 */
package ralrenix.sasin.mkvocabandroid.model

data class ExerciseTimeIntervalModel(
    var next_exercise_time: Long? = 0,
    var skip_enable_time: Long? = 0
)
