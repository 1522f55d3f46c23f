/*
 * Holds four choice strings and the correct choice, filled by Gson from snake_case JSON keys.
 */
package ralrenix.sasin.mkvocabandroid.model.exercise

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
open class BaseChoice : Parcelable {
  /**
   * Gson keeps the empty default when a key is absent and stores null for JSON null.
   */
  @SerializedName("choice_1")
  internal var choice1: String? = ""

  @SerializedName("choice_2")
  internal var choice2: String? = ""

  @SerializedName("choice_3")
  internal var choice3: String? = ""

  @SerializedName("choice_4")
  internal var choice4: String? = ""


  @SerializedName("choice_correct")
  internal var choiceCorrect: String? = ""
}
