/*
 * Three exercise modes (learn, review, test) that carry no extra data.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class ExercisePattern {
    PATTERN_LEARN, PATTERN_REVIEW, PATTERN_TEST
}
