/*
 * Parcelable bundle of an exercise pattern plus book and lesson ids, defaulting to PATTERN_LEARN
 * with empty ids.
 */
package ralrenix.sasin.mkvocabandroid.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern

@Parcelize
data class ExercisePatternModel(var pattern: ExercisePattern = ExercisePattern.PATTERN_LEARN,
                         var bookId: String? = "",
                         var lessonId: String? = "") : Parcelable
