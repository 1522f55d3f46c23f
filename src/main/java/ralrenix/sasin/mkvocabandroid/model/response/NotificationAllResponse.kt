/*
 * Holds a mutable list of notification entries and a total stored as text, alongside whatever
 * BaseResult holds; @Parcelize generates the Parcelable code for both classes.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificationAllResponse(
    var data: MutableList<Data>? = mutableListOf(),
    var total: String? = ""
) : BaseResult(), Parcelable {

    /**
     * Every field defaults to an empty string or zero, so an entry can be built with no arguments.
     */
    @Parcelize
    data class Data(
        var id: String? = "",
        var is_viewed: String? = "",
        var notification_created: String? = "",
        var notification_description: String? = "",
        var notification_title: String? = "",
        var user_id: String? = "",
        var imageUrl: String? = "",
        var type: Int? = 0,
        var name: String? = ""
    ) : Parcelable
}
