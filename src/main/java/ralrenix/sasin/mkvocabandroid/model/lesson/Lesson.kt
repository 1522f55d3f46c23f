/*
 * Describes one lesson as a Room row in lesson_entity, read from JSON by Gson and passable as a
 * Parcelable. Each new instance gets a random UUID string as its primary key unless the
 * constructor is given one, so building a lesson without its id gives it a new key.
 */
package ralrenix.sasin.mkvocabandroid.model.lesson

import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.util.UUID

import kotlinx.android.parcel.Parcelize

@Entity(tableName = "lesson_entity")
@Parcelize
data class Lesson(

    @ColumnInfo(name = "database_lesson_id")
    @PrimaryKey(autoGenerate = false)
    var databaseLessonId: String = UUID.randomUUID().toString(),

    @ColumnInfo(name = "lesson_group_id")
    var lesson_group_id: String? = "",

    @ColumnInfo(name = "lesson_at")
    var lesson_at: Int? = 0,

    @ColumnInfo(name = "round_learned")
    var round_learned: Boolean? = false,

    @ColumnInfo(name = "lock")
    @SerializedName("is_lock")
    var lock: Boolean? = false,

    @ColumnInfo(name = "left")
    var left: Int? = 0,

    @ColumnInfo(name = "right")
    var right: Int? = 0,

    @ColumnInfo(name = "wrong")
    var wrong: Int? = 0,

    @ColumnInfo(name = "vocabs")
    var vocabs: MutableList<String>? = mutableListOf(),

    @Ignore
    var count_vocab: Int? = 0,

    @SerializedName("count_excerise")
    @Ignore
    var count_exercise: Int? = 0,

    @SerializedName("lesson_learning_date")
    var lesson_learning_date: String? = "",

    var isBonus: Boolean? = false

) : Parcelable
