/*
 * Names the keys used to pass extras between screens; each entry pairs a key string equal to its
 * own name with a data value, which is a Kotlin class, a Java Class, an empty string, zero or
 * null.
 */
package ralrenix.sasin.mkvocabandroid.constant

import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse

enum class ExtraConstants(val key: String?, val data: Any?) {
    EXTRA_SCHOOL_INFO("EXTRA_SCHOOL_INFO", ScanQrResponse::class),
    EXTRA_BOOK_ID("EXTRA_BOOK_ID", ""),
    EXTRA_LESSON_ID("EXTRA_LESSON_ID", ""),
    EXTRA_BOOK("EXTRA_BOOK", ""),
    EXTRA_URL("EXTRA_URL", ""),
    EXTRA_EXERCISE_PATTERN("EXTRA_EXERCISE_PATTERN", ExercisePatternModel::class),
    EXTRA_DECK_ID("EXTRA_DECK_ID", ""),
    /**
     * Unlike the Kotlin class references on other entries, this data value is a Java Class object.
     */
    EXTRA_NOTIFICATION("EXTRA_NOTIFICATION", NotificationAllResponse.Data::class.java),
    EXTRA_POSITION("EXTRA_POSITION", 0),
    EXTRA_QUICK_LESSON_ID("EXTRA_QUICK_LESSON_ID", ""),
    EXTRA_IS_BONUS_BOOK("EXTRA_IS_BONUS_BOOK", null)
}
