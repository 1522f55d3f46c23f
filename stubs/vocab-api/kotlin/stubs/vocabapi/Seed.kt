/*
 * Stand-in (not product code): the seed data of the vocab-api stand-in, read from the class path
 * resource /vocabapi/seed.json. It stands for the content the app's real REST server
 * (https://vocab-api.example/) would hold: accounts, schools, books with lessons, words and their
 * exercises, final-test decks, notifications and tutorial pages. Every class has defaults for all
 * fields, so Gson fills what the file gives and leaves the rest at these values.
 *
 * Dates in the seed are either absolute ("2024-05-01", "2024-05-01 08:00:00") or relative to the
 * day the answer is made ("today", "today-3", "today+7 08:30:00").
 */
package stubs.vocabapi

import com.google.gson.Gson
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

internal class Seed(
    val api_key: String = "",
    val guest_accounts: List<SeedAccount> = emptyList(),
    val schools: List<SeedSchool> = emptyList(),
    val users: List<SeedUser> = emptyList(),
    val books: List<SeedBook> = emptyList(),
    val decks: List<SeedDeck> = emptyList(),
    val notifications: List<SeedNotification> = emptyList(),
    val tutorial: List<SeedPage> = emptyList(),
    val lesson_score_pdf: String = ""
) {
    companion object {
        fun load(): Seed = InputStreamReader(
            checkNotNull(Seed::class.java.getResourceAsStream("/vocabapi/seed.json")) { "/vocabapi/seed.json not on the class path" },
            Charsets.UTF_8
        ).use { Gson().fromJson(it, Seed::class.java) }
    }
}

internal class SeedAccount(val username: String = "", val password: String = "")

internal class SeedSchool(val school_id: Int = 0, val school_name: String = "", val classes: List<SeedClass> = emptyList())

internal class SeedClass(val user_sub_class_level_id: Int = 0, val sub_class_name: String = "")

internal class SeedUser(
    val id: String = "",
    val username: String = "",
    val password: String = "",
    val email: String = "",
    val full_name: String = "",
    val group: String = "",
    val date_created: String = "today",
    val avatar: String = "",
    val school_id: Int? = null,
    val user_sub_class_level_id: Int? = null,
    val team: String = "",
    val team_image: String = "",
    val user_team_id: String = "",
    val is_notification: String = "1",
    val is_sound_effect: String = "1",
    val app_token: String = "",
    val viewed_notifications: List<String> = emptyList(),
    /** Replayed at start through the same code as the live calls, so state and "latest details" agree. */
    val history: List<SeedAction> = emptyList()
)

/** One past action: an exercise result, a final-test answer (deck + question) or a revision of a book. */
internal class SeedAction(
    val at: String = "today",
    val exercise: Int? = null,
    val deck: String? = null,
    val question: String? = null,
    val revision: String? = null,
    val right: Boolean = false
)

internal class SeedBook(
    val book_id: String = "",
    val book_name: String = "",
    val book_created: String = "today",
    val school_id: String = "",
    /** "learn" or "bonus". */
    val lesson_type: String = "learn",
    /** The book stays locked until every lesson of this book is learned. */
    val unlock_after: String? = null,
    /** For a bonus book: the learn book whose lesson score counts its learned lessons as bonus. */
    val for_book: String? = null,
    val file_pdf: String = "",
    val lessons: List<SeedLesson> = emptyList()
)

internal class SeedLesson(
    val lesson_group_id: String = "",
    val lesson_at: Int = 0,
    val lesson_learning_date: String = "today",
    val words: List<SeedWord> = emptyList()
)

internal class SeedWord(
    val vocab_name: String = "",
    val vocab_type: String = "",
    val vocab_mean_th: String = "",
    val vocab_voice: String = "",
    val vocab_image: String = "",
    val exercises: List<SeedExercise> = emptyList()
)

internal class SeedExercise(
    /** Sent to the app as lesson_id and back in api/lessons/update. */
    val id: Int = 0,
    /** 1 to 12, as enumuric/ExerciseType. */
    val type: Int = 1,
    val subject_row1: String? = null,
    val subject_row2: String? = null,
    /** Becomes choice_1 .. choice_4. */
    val choices: List<String>? = null,
    val choice_correct: String? = null,
    /** Letters offered by the spelling exercises (5 and 10), one character each. */
    val choice: String? = null,
    val start_word: String? = null,
    val youtube_link: String? = null
)

/** Open to every user from [start] to [end]; [time_limit_seconds] counts from a user's first fetch. */
internal class SeedDeck(
    val deck_final_id: String = "",
    val deck_final_name: String = "",
    val title: String = "",
    val image: String = "",
    val file_pdf: String = "",
    val start: String = "today",
    val end: String = "today",
    val vocab_list_id: String = "",
    val time_limit_seconds: Long = 300,
    val questions: List<SeedQuestion> = emptyList()
)

internal class SeedQuestion(
    val vocab_id: String = "",
    val vocab_image: String = "",
    val vocab_type: String = "",
    val choices: List<String> = emptyList(),
    val choice_correct: String = ""
)

internal class SeedNotification(
    val id: String = "",
    /** 0 or 1: the app's two row types; type 1 rows also show image and the sender's initials. */
    val type: Int = 0,
    val title: String = "",
    val description: String = "",
    val created: String = "today",
    /** Empty: sent to every user. */
    val user_id: String = "",
    val image: String = "",
    val name: String = ""
)

internal class SeedPage(val title: String = "", val image: String = "")

internal val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
internal val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
private val RELATIVE = Regex("today([+-]\\d+)?(?: (\\d\\d:\\d\\d(?::\\d\\d)?))?")

/** Reads a seed date, absolute or relative to today (see the top of this file). */
internal fun seedTime(text: String): LocalDateTime {
    RELATIVE.matchEntire(text.trim())?.let { m ->
        val day = LocalDate.now().plusDays(m.groupValues[1].ifEmpty { "0" }.toLong())
        return day.atTime(if (m.groupValues[2].isEmpty()) LocalTime.MIDNIGHT else LocalTime.parse(m.groupValues[2]))
    }
    return if (text.length > 10) LocalDateTime.parse(text, DATE_TIME) else LocalDate.parse(text, DATE).atStartOfDay()
}
