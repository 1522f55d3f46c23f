/*
 * Gson-mapped, parcelable response from the tutorial endpoint, holding a mutable list of entries,
 * each with an optional title and image string; it also extends BaseResult.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TutorialResponse(
        @SerializedName("data")
        var data: MutableList<Data> = mutableListOf()
) : BaseResult(), Parcelable {
    @Parcelize
    data class Data(
            @SerializedName("title")
            var title: String? = null,

            @SerializedName("image")
            var image: String? = null
    ) : Parcelable
}
