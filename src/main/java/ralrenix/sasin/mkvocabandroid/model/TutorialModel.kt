/*
 * Holds a tutorial's style and its ContentModel list, which Gson fills from the JSON keys style
 * and content, and is Parcelable so it fits in a Bundle.
 */
package ralrenix.sasin.mkvocabandroid.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TutorialModel (
    @SerializedName("style")
    var style :String? = "",
    @SerializedName("content")
    @Expose
    var content : List<ContentModel>? = arrayListOf()
) : Parcelable
