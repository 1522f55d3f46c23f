package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Reply of api/user/request_token: status and message come from BaseResult, the token sits in data.
 */
@Parcelize
data class TokenResponse(
    var data: Data? = Data()
) : BaseResult(), Parcelable {
    @Parcelize
    data class Data(
        var token: String? = ""
    ) : Parcelable
}
