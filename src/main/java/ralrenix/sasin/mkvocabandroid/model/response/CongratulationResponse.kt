/*
 * Models a response, on top of BaseResult, whose optional data object is filled from the JSON key
 * "data" and can be passed in a Parcel.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CongratulationResponse (

    @SerializedName("data")
    var data: Data? = null

): BaseResult(),Parcelable{
    /**
     * Each field maps to the JSON key of the same name and stays null when that key is missing.
     */
    @Parcelize
    data class Data(

        @SerializedName("completion")
        var completion: String?=null,

        @SerializedName("pace")
        var pace: String?=null,

        @SerializedName("quiz")
        var quiz: String?=null,

        @SerializedName("revision")
        var revision: String?=null
    ):Parcelable

}
