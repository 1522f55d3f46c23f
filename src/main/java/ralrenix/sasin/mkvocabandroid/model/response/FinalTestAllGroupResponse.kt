/*
 * Models a final-test response whose data holds a list of FinalTest items, a score, a time and a
 * vocabulary count. The items also carry the choices from BaseChoice, which a custom Parceler
 * writes and reads in one fixed order.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize
import ralrenix.sasin.mkvocabandroid.model.exercise.BaseChoice

@Parcelize
data class FinalTestAllGroupResponse (


    val data: Data? = Data()

): BaseResult(), Parcelable{

    /**
     * Only time is non-nullable, and the other fields default to an empty list, an empty string or
     * zero.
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

        ):BaseChoice(),Parcelable {
            /**
             * @Parcelize writes only the constructor's properties, so the choices inherited from
             * BaseChoice are written here too.
             */
            companion object : Parceler<FinalTest> {
                override fun FinalTest.write(parcel: Parcel, flags: Int) {
                    // Writes eight strings. Create reads them back in exactly this order, so
                    // reordering either side, or adding a field to only one side, assigns values
                    // to the wrong fields.
                    listOf(vocab_id, vocab_image, vocab_type, choice1, choice2, choice3, choice4, choiceCorrect)
                        .forEach { parcel.writeString(it) }
                }

                override fun create(parcel: Parcel) =
                    FinalTest(parcel.readString(), parcel.readString(), parcel.readString()).apply {
                        // The choices are set after construction because FinalTest's constructor
                        // takes only the three vocab fields.
                        choice1 = parcel.readString()
                        choice2 = parcel.readString()
                        choice3 = parcel.readString()
                        choice4 = parcel.readString()
                        choiceCorrect = parcel.readString()
                    }
            }
        }
    }

}
