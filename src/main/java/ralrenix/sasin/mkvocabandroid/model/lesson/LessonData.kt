/*
 * Holds a lesson list, progress, total and PDF value; Gson maps the JSON keys "lesson" and
 * "file_pdf" onto differently named properties.
 */
package ralrenix.sasin.mkvocabandroid.model.lesson

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading code from the primary constructor properties.
 */
@Parcelize
data class LessonData(
        @SerializedName("lesson")
        var lessons: List<Lesson>? = ArrayList(),

        var progress: Double? = 0.0,

        var total: Int? = 0,


        @SerializedName("file_pdf")
        var filePDF: String? = null
) : Parcelable
