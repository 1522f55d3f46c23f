package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ralrenix.sasin.mkvocabandroid.model.exercise.BaseChoice

@Parcelize
data class FinalTestAllGroupResponse (


    val data: Data? = Data()

): BaseResult(), Parcelable{

    /**
     * With no SerializedName annotations, Gson matches these snake_case property names to JSON
     * keys directly, so renaming one changes its key.
     */
    @Parcelize
    data class Data(

        var final_test: List<FinalTest>? = ArrayList(),
        var score: String? = "",
        var time: Long=0L,
        var total_vocab: Int? = 0

    ): Parcelable{

        @Parcelize
        data class FinalTest(
            var vocab_id: String? = "",
            var vocab_image: String? = "",
            var vocab_type: String? = ""

        ):BaseChoice(),Parcelable
    }

}
