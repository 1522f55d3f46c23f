/*
 * Parcelable reply of a remote app check, with a Status whose code string maps to a
 * RemoteAvailableStatus and a Version holding a force-update flag and minimum version.
 */
package ralrenix.sasin.mkvocabandroid.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ralrenix.sasin.mkvocabandroid.enumuric.RemoteAvailableStatus

@Parcelize
data class RemoteAppValidateModel(
    var status: Status? = Status(),
    var version: Version? = Version()
): Parcelable {

    @Parcelize
    data class Version(
        var force_update: Boolean? = false,
        var minimum_version: String? = ""
    ): Parcelable

    @Parcelize
    data class Status(var code: String? = "",
                      var message: String? = "") : Parcelable {

        /**
         * Matching is exact: "M" and "W" map to their statuses, and null, empty or any other code,
         * such as "m", gives AVAILABLE.
         */
        fun getRemoteStatus() : RemoteAvailableStatus{
            return when (code) {
                "M" -> {
                    RemoteAvailableStatus.MAINTENANCE
                }
                "W" -> {
                    RemoteAvailableStatus.WARNING_NOTIFY
                }
                else -> {
                    RemoteAvailableStatus.AVAILABLE
                }
            }
        }
    }

}
