/*
 * Gathers a user's registration fields into one Parcelable object: credentials, group, full name,
 * an optional avatar File, and school and sub-class ids and names.
 */
package ralrenix.sasin.mkvocabandroid.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.File

/**
 * Parcelize writes the avatar File as a Serializable, so only its path is carried, not the file's
 * bytes.
 */
@Parcelize
data class UserRegisterModel (
    var username: String? = "",
    var password: String? = "",
    var email: String? = "",
    var group: String? = "",
    var avatar: File? = null,
    var full_name: String? = "",
    var school_id: Int? = 0,
    var user_sub_class_level_id: Int? = 0,
    var school_name: String? = "",
    var sub_class_name: String? = ""
) : Parcelable
