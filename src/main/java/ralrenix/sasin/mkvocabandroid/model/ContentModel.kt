/*
 * Holds one content entry read from JSON: @SerializedName maps the keys action, description and
 * image to fields, and @Parcelize lets Android components pass it.
 */
package ralrenix.sasin.mkvocabandroid.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContentModel(@SerializedName("action")
                        var action: String? = "",

                        @SerializedName("description")
                        var description: String? = "",

                        @SerializedName("image")
                        var image: String? = "") : Parcelable
