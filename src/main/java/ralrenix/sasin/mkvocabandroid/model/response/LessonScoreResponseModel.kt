/*
 * Models a lesson score reply: Gson maps each JSON key named in @SerializedName onto the nested
 * Data and Lesson classes, and @Parcelize generates Parcelable code so the whole tree can pass
 * between Android components. Every property is a var with a default, so a key absent from the
 * JSON keeps null or, for the lesson list, an empty list.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LessonScoreResponseModel(
    @SerializedName("data")
    var data: Data? = null,
    @SerializedName("total")
    var total: Int? = null
): BaseResult(), Parcelable {
    @Parcelize
    data class Data(
        @SerializedName("lesson")
        var lesson: MutableList<Lesson> = mutableListOf(),
        @SerializedName("file_pdf")
        var filePdf: String? = null
    ): Parcelable {
        @Parcelize
        data class Lesson(
            @SerializedName("book_id")
            var bookId: String? = null,
            @SerializedName("book_name")
            var bookName: String? = null,
            @SerializedName("school_id")
            var schoolId: String? = null,
            @SerializedName("book_created")
            var bookCreated: String? = null,
            @SerializedName("lesson_type")
            var lessonType: String? = null,
            @SerializedName("total_lesson")
            var totalLesson: Int? = null,
            @SerializedName("lesson")
            var lesson: String? = null,
            @SerializedName("bonus")
            var bonus: Int? = null
        ): Parcelable
    }
}
