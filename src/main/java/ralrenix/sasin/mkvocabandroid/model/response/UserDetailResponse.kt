/*
 * Holds a user's details as a three-level tree: the outer result, then Data, then User. Each level
 * is made Parcelable by the Parcelize plugin, so the whole tree can be passed in a Bundle or
 * Intent. The outer class also inherits whatever BaseResult carries.
 */
package ralrenix.sasin.mkvocabandroid.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults to a fresh Data, so a no-argument instance already holds an empty User instead of null.
 */
@Parcelize
data class UserDetailResponse(
    var data: Data? = Data()
) : BaseResult(), Parcelable {
    @Parcelize
    data class Data(
        var user: User? = User()
    ) : Parcelable {
        /**
         * Every field is nullable but defaults to an empty string, zero or false, so null appears
         * only when something assigns it. Some scores and flags are strings here, not numbers.
         */
        @Parcelize
        data class User(
            var app_token: String? = "",
            var avatar: String? = "",
            var banned: String? = "",
            var completion_score: Float? = 0f,
            var date_created: String? = "",
            var email: String? = "",
            var full_name: String? = "",
            var have_new_notifications: Boolean? = false,
            var id: String? = "",
            var is_notification: String? = "",
            var is_sound_effect: String? = "",
            var pace_score: Float? = 0f,
            var qr_code_score: String? = "",
            var quiz_score: Float? = 0f,
            var rating: Double? = 0.0,
            var revision_score: Float? = 0f,
            var round_learned: String? = "",
            var school_id: String? = "",
            var school_name: String? = "",
            var sub_class_name: String? = "",
            var team: String? = "",
            var team_image: String? = "",
            var test_score: Float? = 0f,
            var user_sub_class_level_id: String? = "",
            var user_team_id: String? = "",
            var username: String? = ""
        ) : Parcelable
    }
}
