package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Reply of api/scores/detail. The list is read by position: entry 0 holds the rating, entries 1 to
 * 5 the completion, pace, quiz, revision and test scores (0 to 100), each with its latest details.
 */
@Parcelize
data class ScoreDetailResponseModel(
    var data: MutableList<Data>? = mutableListOf()
) : BaseResult(), Parcelable {
    @Parcelize
    data class Data(
        var completion: Double? = 0.0,
        var last: MutableList<Last>? = mutableListOf()
    ) : Parcelable {
        /**
         * title is a "yyyy-MM-dd HH:mm:ss" date and time; description says what happened then.
         */
        @Parcelize
        data class Last(
            var title: String? = null,
            var description: String? = null
        ) : Parcelable
    }
}
