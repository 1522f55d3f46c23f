/*
 * Wraps LessonData as a parcelable BaseResult; with no @SerializedName, the property name itself
 * is the JSON key, and it starts as a new LessonData rather than null.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ralrenix.sasin.mkvocabandroid.model.lesson.LessonData

@Parcelize
data class LessonsResponse(
    var data: LessonData? = LessonData()
) : BaseResult(), Parcelable
