/*
 * Holds a school id and name, a sub-class name and a level id, each defaulting to zero or empty,
 * and made Parcelable by @Parcelize.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScanQrResponse(
    var school_id: Int? = 0,
    var school_name: String? = "",
    var sub_class_name: String? = "",
    var user_sub_class_level_id: Int? = 0
) : Parcelable
