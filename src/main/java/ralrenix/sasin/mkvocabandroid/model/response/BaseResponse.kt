/*
 * A message and status pair, both nullable, defaulting to empty text and false.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class BaseResponse(
        var message: String? = "",
        var status: Boolean? = false
) : Parcelable
