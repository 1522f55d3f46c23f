/*
 * Holds a parsed response carrying a total and a Data object whose "vocab" key is read as a list
 * of lists of vocab entries; both levels are Parcelable.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

@Parcelize
data class LessonGroupResponse(
    var data: LessonGroupResponse.Data? = LessonGroupResponse.Data(),
    var total: Int? = 0
) : BaseResult(), Parcelable {

    @Parcelize
    data class Data(
        @SerializedName("vocab") var vocabs: List<List<Vocabs.Vocab>> = ArrayList()
    ) : Parcelable
}
