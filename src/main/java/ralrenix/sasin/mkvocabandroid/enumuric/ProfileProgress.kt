/*
 * Progress categories, each carrying the display title given to it.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class ProfileProgress(val title: String) {
    COMPLETION("Completion"),
    PACE("Pace"),
    QUIZ("Quiz"),
    REVISION("Revision"),
    TEST("Test")
}
