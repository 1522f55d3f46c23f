/*
 * Models a book-list response that Gson fills from JSON and Parcelize makes passable between
 * Android components; three lists share one Book type.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so keys missing from the JSON keep that default, but an explicit
 * JSON null still gives null.
 */
@Parcelize
data class BooksResponse(
    var data: Data? = Data(),
    var total: Int? = 0
) : BaseResult(), Parcelable {
    /**
     * The JSON keys "learn" and "bonus" fill learns and bonuses.
     */
    @Parcelize
    data class Data(
        var books: MutableList<Book>? = mutableListOf(),
        @SerializedName("learn")
        var learns: MutableList<Book>? = mutableListOf(),
        @SerializedName("bonus")
        var bonuses: MutableList<Book>? = mutableListOf()
    ) : Parcelable {

        @Parcelize
        data class Book(
            var book_created: String? = "",
            var book_id: String? = "",
            var book_name: String? = "",
            var school_id: String? = "",
            var total_lesson: Int? = 0,
            var is_locked: Boolean? = false,
            var last_lesson_id: String? = "",
            var lesson_type: String? = ""
        ) : Parcelable
    }
}
