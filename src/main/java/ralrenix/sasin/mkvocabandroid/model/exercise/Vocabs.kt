/*
 * Defines the vocabulary exercise data that Gson fills from JSON (via the SerializedName keys) and
 * that can be passed between Android components as a Parcelable. The vocab field is a nested list:
 * Index treats the outer position as the word and the inner position as one exercise of that word.
 * Index.next steps through the exercises in order.
 */
package ralrenix.sasin.mkvocabandroid.model.exercise

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Vocabs(
    @SerializedName("vocab")
    var vocab: MutableList<MutableList<Vocab>> = mutableListOf()
) : Parcelable {
    /**
     * Every field is nullable and defaults to null, so any key missing from the JSON stays null
     * and readers must null-check.
     */
    @Parcelize
    data class Vocab(
        @SerializedName("lesson_id")
        var lessonId: Int? = null,
        @SerializedName("vocab_name")
        var vocabName: String? = null,
        @SerializedName("is_learned")
        var isLearned: Boolean? = null,
        @SerializedName("type")
        var type: Int? = null,
        @SerializedName("lesson_type_name")
        var lessonTypeName: String? = null,
        @SerializedName("vocab_voice")
        var vocabVoice: String? = null,
        @SerializedName("vocab_type")
        var vocabType: String? = null,
        @SerializedName("vocab_mean_th")
        var vocabMeanTh: String? = null,
        @SerializedName("lesson_learning_date")
        var lessonLearningDate: String? = null,
        @SerializedName("subject_row1")
        var subjectRow1: String? = null,
        @SerializedName("subject_row2")
        var subjectRow2: String? = null,
        @SerializedName("choice_correct")
        var choiceCorrect: String? = null,
        @SerializedName("choice_1")
        var choice1: String? = null,
        @SerializedName("choice_2")
        var choice2: String? = null,
        @SerializedName("choice_3")
        var choice3: String? = null,
        @SerializedName("choice_4")
        var choice4: String? = null,
        @SerializedName("choice")
        var choice: String? = null,
        @SerializedName("start_word")
        var startWord: String? = null,
        @SerializedName("vocab_image")
        var vocabImage: String? = null,
        @SerializedName("youtube_link")
        var youtubeLink: String? = null
    ) : Parcelable

    /**
     * word selects the inner list in vocabs, and exercise selects an item within that list.
     */
    @Parcelize
    data class Index(
        var exercise: Int,
        var word: Int
    ) : Parcelable {
        // Moves to the next exercise of the current word, or to the first exercise
        // of the next word; returns null once the last word is finished.
        fun next(vocabs: List<List<Vocab>>): Index? =
            when {
                // exercise + 1 is still a valid position when exercise + 2 is at most the count.
                // With a count of 3, exercise 1 gives 3 <= 3 and moves to 2, while exercise 2
                // gives 4 > 3 and falls through.
                exercise + 2 <= vocabs[word].count() -> {
                    Index(word = word, exercise = exercise + 1)
                }
                // This branch is reached only on the current word's last exercise, so if that word
                // is also the last one, there is no next position.
                word + 1 == vocabs.count() -> {
                    null
                }
                else -> {
                    // word + 1 is in range here because the branch above already handled the last
                    // word.
                    Index(word = word + 1, exercise = 0)
                }
            }
    }
}
