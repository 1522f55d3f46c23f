/*
 * An open base class holding a non-null status flag and message, which are visible only within the
 * module.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
open class BaseResult : Parcelable {
    internal var status: Boolean = false
    internal var message: String = ""
}
