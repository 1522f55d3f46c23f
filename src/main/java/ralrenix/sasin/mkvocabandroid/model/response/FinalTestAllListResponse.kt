/*
 * Holds a parsed response whose JSON "data" array becomes a list of Data entries, and makes both
 * levels Parcelable so the result can be passed between Android components.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class FinalTestAllListResponse (
    @SerializedName("data") var data: List<Data> = ArrayList()

): BaseResult(), Parcelable {
    /**
     * Fields without an annotation are matched by their exact property name; filePDF alone reads
     * the "file_pdf" key.
     */
    @Parcelize
    data class Data(
        var count_vocab: Int? = 0,
        var deck_final_end: String? = "",
        var deck_final_id: String? = "",
        var deck_final_name: String? = "",
        var deck_final_start: String? = "",
        var deck_final_vocab_list_id: String? = "",
        var is_locked: Boolean? = false,
        var score: Int? = null,
        var image: String? = "",
        @SerializedName("file_pdf") var filePDF: String? = null,
        var title: String? = ""
    ) : Parcelable
}
