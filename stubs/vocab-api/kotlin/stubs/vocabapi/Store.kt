/*
 * Stand-in (not product code): the state of the vocab-api stand-in and every answer it gives. It
 * stands for the app's real REST server (https://vocab-api.example/). State starts from the seed
 * (Seed.kt, /vocabapi/seed.json) and changes only through the API: accounts and tokens, per-user
 * exercise results, revisions, final-test answers, settings, school, avatar and notification read
 * state. Answers are maps that Gson writes in the JSON shapes of the app's model/response classes
 * ({status, message, data, ...}); a refused call answers status false with a message. Dates are
 * compared with the wall clock; a final test's time limit is counted on [clock] (milliseconds).
 * Not thread-safe: VocabApiServer calls it under one lock.
 */
package stubs.vocabapi

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.min
import kotlin.math.roundToInt

internal class Upload(val filename: String, val bytes: ByteArray)

internal class Event(val at: LocalDateTime, val kind: String, val text: String)

internal class User(seed: SeedUser) {
    val id = seed.id
    var username = seed.username
    var password = seed.password
    var email = seed.email
    var fullName = seed.full_name
    var group = seed.group
    val dateCreated: String = seedTime(seed.date_created).format(DATE_TIME)
    /** Seed-relative path ("images/x.png") or "". */
    var avatar = seed.avatar
    var schoolId = seed.school_id
    var classId = seed.user_sub_class_level_id
    var team = seed.team
    var teamImage = seed.team_image
    var teamId = seed.user_team_id
    var notification = seed.is_notification
    var sound = seed.is_sound_effect
    var appToken = seed.app_token

    /** Exercise id -> latest result (true = right). */
    val results = HashMap<Int, Boolean>()
    /** Deck id -> question id -> right. */
    val answers = HashMap<String, LinkedHashMap<String, Boolean>>()
    /** Deck id -> clock time (ms) of this user's first fetch of the deck's questions. */
    val deckStarted = HashMap<String, Long>()
    val revised = LinkedHashSet<String>()
    val viewed = HashSet<String>(seed.viewed_notifications)
    val events = mutableListOf<Event>()
}

internal class Store(private val seed: Seed, private val baseUrl: String, private val clock: () -> Long) {

    private class Place(val book: SeedBook, val lesson: SeedLesson, val word: SeedWord, val exercise: SeedExercise)

    private val users = mutableListOf<User>()
    /** Token -> user id, or GUEST for the app's fixed register account. */
    private val tokens = HashMap<String, String>()
    private val uploads = HashMap<String, ByteArray>()
    private val places = HashMap<Int, Place>()

    val apiKey: String get() = seed.api_key

    init {
        for (book in seed.books) for (lesson in book.lessons) for (word in lesson.words) for (exercise in word.exercises)
            places[exercise.id] = Place(book, lesson, word, exercise)
        for (s in seed.users) {
            val user = User(s)
            users += user
            for (a in s.history) {
                val at = seedTime(a.at)
                when {
                    a.exercise != null -> record(user, places.getValue(a.exercise), a.right, at)
                    a.deck != null -> answer(user, seed.decks.first { it.deck_final_id == a.deck }, a.question.orEmpty(), a.right, at)
                    a.revision != null -> revise(user, seed.books.first { it.book_id == a.revision }, at)
                }
            }
        }
    }

    // region helpers

    private fun ok(message: String, vararg extra: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf<String, Any?>("status" to true, "message" to message).apply { putAll(extra) }

    fun fail(message: String): Map<String, Any?> = linkedMapOf("status" to false, "message" to message)

    /** Seed-relative paths ("images/cat.png", "media/help.pdf") become URLs on this server. */
    private fun url(path: String?): String =
        if (path.isNullOrBlank() || path.startsWith("http://") || path.startsWith("https://")) path.orEmpty() else baseUrl + path

    private fun urlOrNull(path: String?): String? = url(path).ifEmpty { null }

    private fun now() = LocalDateTime.now()

    private fun round1(x: Double) = (x * 10).roundToInt() / 10.0

    private fun pct(part: Int, whole: Int) = if (whole == 0) 0.0 else round1(part * 100.0 / whole)

    private fun exercisesOf(lesson: SeedLesson) = lesson.words.flatMap { it.exercises }

    private fun exercisesOf(book: SeedBook) = book.lessons.flatMap { exercisesOf(it) }

    private fun learned(u: User, lesson: SeedLesson) = exercisesOf(lesson).all { it.id in u.results }

    private fun bookDone(u: User, book: SeedBook) = book.lessons.all { learned(u, it) }

    private fun bookLocked(u: User, book: SeedBook): Boolean =
        book.unlock_after?.let { id -> seed.books.firstOrNull { it.book_id == id }?.let { !bookDone(u, it) } } ?: false

    private fun lessonLocked(u: User, book: SeedBook, index: Int) =
        bookLocked(u, book) || (index > 0 && !learned(u, book.lessons[index - 1]))

    private fun book(id: String?) = seed.books.firstOrNull { it.book_id == id?.trim() }

    private fun deck(id: String?) = seed.decks.firstOrNull { it.deck_final_id == id?.trim() }

    private fun learnBooks() = seed.books.filter { it.lesson_type == "learn" }

    private fun notificationsOf(u: User) =
        seed.notifications.filter { it.user_id.isEmpty() || it.user_id == u.id }.sortedBy { seedTime(it.created) }

    private fun complete(u: User, d: SeedDeck) = d.questions.all { it.vocab_id in u.answers[d.deck_final_id].orEmpty() }

    private fun rightAnswers(u: User, d: SeedDeck) = u.answers[d.deck_final_id].orEmpty().values.count { it }

    private fun notStarted(d: SeedDeck) = now().isBefore(seedTime(d.start))

    /** What is left of the user's time limit; all of it until the user first fetches the deck. */
    private fun timeLeft(u: User, d: SeedDeck) =
        d.time_limit_seconds * 1000 - (u.deckStarted[d.deck_final_id]?.let { clock() - it } ?: 0)

    /** All answered, the user's time run out, or the deck's end passed: scored and closed for the user. */
    private fun finished(u: User, d: SeedDeck) = complete(u, d) || timeLeft(u, d) <= 0 || now().isAfter(seedTime(d.end))

    private fun school(id: Int?) = seed.schools.firstOrNull { it.school_id == id }

    // endregion

    // region state changes shared by the API and the seed's history

    private fun record(u: User, p: Place, right: Boolean, at: LocalDateTime) {
        val wasLearned = learned(u, p.lesson)
        u.results[p.exercise.id] = right
        val lessonName = "Lesson ${p.lesson.lesson_at} of ${p.book.book_name}"
        val all = exercisesOf(p.lesson)
        u.events += Event(at, "quiz", "${p.word.vocab_name} (${TYPE_NAMES.getOrElse(p.exercise.type - 1) { "exercise" }}): ${if (right) "right" else "wrong"}")
        u.events += Event(at, "completion", "$lessonName: ${all.count { it.id in u.results }}/${all.size} exercises done")
        if (!wasLearned && learned(u, p.lesson))
            u.events += Event(at, "pace", "Finished $lessonName (planned for ${seedTime(p.lesson.lesson_learning_date).format(DATE)})")
    }

    private fun answer(u: User, d: SeedDeck, question: String, right: Boolean, at: LocalDateTime) {
        u.answers.getOrPut(d.deck_final_id) { LinkedHashMap() }[question] = right
        if (complete(u, d)) u.events += Event(at, "test", "${d.deck_final_name}: ${rightAnswers(u, d)} / ${d.questions.size}")
    }

    private fun revise(u: User, b: SeedBook, at: LocalDateTime) {
        u.revised += b.book_id
        u.events += Event(at, "revision", "Revised ${b.book_name}")
    }

    private fun saveUpload(u: User, file: Upload): String {
        val ext = file.filename.substringAfterLast('.', "").lowercase().ifEmpty { "jpg" }
        val name = "avatar-${u.id}-${uploads.size + 1}.$ext"
        uploads[name] = file.bytes
        return "images/$name"
    }

    /** An uploaded avatar, served under images/. */
    fun uploaded(name: String): ByteArray? = uploads[name]

    // endregion

    // region accounts

    fun userFor(token: String?): User? = tokens[token.orEmpty()]?.let { id -> users.firstOrNull { it.id == id } }

    fun requestToken(name: String?, password: String?): Map<String, Any?> {
        if (name.isNullOrBlank() || password.isNullOrEmpty()) return fail("Username and password are required")
        val user = users.firstOrNull { (it.username == name.trim() || it.email.equals(name.trim(), true)) && it.password == password }
        val owner = when {
            user != null -> user.id
            seed.guest_accounts.any { it.username == name.trim() && it.password == password } -> GUEST
            else -> return fail("Invalid username or password")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = owner
        return ok("Token issued", "data" to mapOf("token" to token))
    }

    fun register(token: String?, f: Map<String, String>, avatar: Upload?): Map<String, Any?> {
        if (tokens[token.orEmpty()] != GUEST) return fail("Registration needs the guest token")
        val username = f["username"]?.trim().orEmpty()
        val password = f["password"].orEmpty()
        val email = f["email"]?.trim().orEmpty()
        if (username.isEmpty() || password.isEmpty() || email.isEmpty()) return fail("Username, password and e-mail are required")
        if (users.any { it.username.equals(username, true) }) return fail("This username is already taken")
        if (users.any { it.email.equals(email, true) }) return fail("This e-mail is already registered")
        val id = ((users.maxOfOrNull { it.id.toIntOrNull() ?: 0 } ?: 0) + 1).toString()
        val user = User(SeedUser(id = id, username = username, password = password, email = email,
            full_name = f["full_name"]?.trim().orEmpty(), group = f["group"].orEmpty(), date_created = now().format(DATE_TIME)))
        avatar?.let { user.avatar = saveUpload(user, it) }
        users += user
        return ok("Registered")
    }

    fun detail(u: User): Map<String, Any?> {
        val s = scores(u)
        val school = school(u.schoolId)
        val subClass = school?.classes?.firstOrNull { it.user_sub_class_level_id == u.classId }
        val user = linkedMapOf(
            "app_token" to u.appToken,
            "avatar" to url(u.avatar),
            "banned" to "0",
            "completion_score" to s[1],
            "date_created" to u.dateCreated,
            "email" to u.email,
            "full_name" to u.fullName,
            "have_new_notifications" to notificationsOf(u).any { it.id !in u.viewed },
            "id" to u.id,
            "is_notification" to u.notification,
            "is_sound_effect" to u.sound,
            "pace_score" to s[2],
            "qr_code_score" to url("qr/${u.id}.png?v=${scoreQrText(u, s).hashCode().toUInt()}"),
            "quiz_score" to s[3],
            "rating" to s[0],
            "revision_score" to s[4],
            "round_learned" to seed.books.sumOf { b -> b.lessons.count { learned(u, it) } }.toString(),
            "school_id" to (school?.school_id?.toString() ?: ""),
            "school_name" to (school?.school_name ?: ""),
            "sub_class_name" to (subClass?.sub_class_name ?: ""),
            "team" to u.team,
            "team_image" to url(u.teamImage),
            "test_score" to s[5],
            "user_sub_class_level_id" to (subClass?.user_sub_class_level_id?.toString() ?: ""),
            "user_team_id" to u.teamId,
            "username" to u.username
        )
        return ok("Success", "data" to mapOf("user" to user))
    }

    private fun scoreQrText(u: User, s: List<Double> = scores(u)): String = Gson().toJson(linkedMapOf<String, Any>("id" to u.id) +
        listOf("rating", "completion", "pace", "quiz", "revision", "test").zip(s))

    /** A PNG of a QR code holding the user's id and current scores, or null for an unknown user. */
    fun scoreQr(userId: String): ByteArray? {
        val u = users.firstOrNull { it.id == userId } ?: return null
        val matrix = QRCodeWriter().encode(scoreQrText(u), BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Parts left out, and an empty e-mail or app token, keep the stored value. */
    fun update(u: User, f: Map<String, String>, avatar: Upload?): Map<String, Any?> {
        val email = f["email"]?.trim().orEmpty()
        if (email.isNotEmpty() && users.any { it !== u && it.email.equals(email, true) }) return fail("This e-mail is already registered")
        var school = school(u.schoolId)
        f["school_id"]?.let { id -> school = school(id.trim().toIntOrNull()) ?: return fail("School not found") }
        val subClass = f["user_sub_class_level_id"]?.let { id ->
            school?.classes?.firstOrNull { it.user_sub_class_level_id == id.trim().toIntOrNull() } ?: return fail("Class not found in this school")
        }
        if (email.isNotEmpty()) u.email = email
        school?.let { s ->
            if (s.school_id != u.schoolId && subClass == null) u.classId = null
            u.schoolId = s.school_id
        }
        subClass?.let { u.classId = it.user_sub_class_level_id }
        f["app_token"]?.trim()?.takeIf { it.isNotEmpty() }?.let { u.appToken = it }
        avatar?.let { u.avatar = saveUpload(u, it) }
        return ok("Profile updated")
    }

    fun updateSetting(u: User, f: Map<String, String>): Map<String, Any?> {
        f["sound_effect"]?.let { u.sound = it.trim() }
        f["notification"]?.let { u.notification = it.trim() }
        return ok("Settings updated")
    }

    fun tutorial(): Map<String, Any?> =
        ok("Success", "data" to seed.tutorial.map { linkedMapOf("title" to it.title, "image" to url(it.image)) })

    // endregion

    // region books and lessons

    private fun bookJson(u: User, b: SeedBook, locked: Boolean = bookLocked(u, b)) = linkedMapOf(
        "book_created" to seedTime(b.book_created).format(DATE_TIME),
        "book_id" to b.book_id,
        "book_name" to b.book_name,
        "school_id" to b.school_id,
        "total_lesson" to b.lessons.size,
        "is_locked" to locked,
        "last_lesson_id" to (b.lessons.indices.firstOrNull { !learned(u, b.lessons[it]) && !lessonLocked(u, b, it) }
            ?.let { b.lessons[it].lesson_group_id } ?: ""),
        "lesson_type" to b.lesson_type
    )

    fun books(u: User): Map<String, Any?> {
        val learn = learnBooks().map { bookJson(u, it) }
        val bonus = seed.books.filter { it.lesson_type == "bonus" }.map { bookJson(u, it) }
        return ok("Success", "data" to linkedMapOf("books" to learn + bonus, "learn" to learn, "bonus" to bonus), "total" to learn.size + bonus.size)
    }

    /** Learn books; a book is locked for revision until one of its exercises has been answered. */
    fun booksRevision(u: User): Map<String, Any?> {
        val books = learnBooks().map { b -> bookJson(u, b, locked = exercisesOf(b).none { it.id in u.results }) }
        return ok("Success", "data" to linkedMapOf("books" to books, "learn" to emptyList<Any>(), "bonus" to emptyList<Any>()), "total" to books.size)
    }

    fun lessons(u: User, bookId: String?): Map<String, Any?> {
        val b = book(bookId) ?: return fail("Book not found")
        val all = exercisesOf(b)
        val lessons = b.lessons.mapIndexed { i, l ->
            val ex = exercisesOf(l)
            val right = ex.count { u.results[it.id] == true }
            val wrong = ex.count { u.results[it.id] == false }
            linkedMapOf(
                "lesson_group_id" to l.lesson_group_id,
                "lesson_at" to l.lesson_at,
                "round_learned" to (right + wrong == ex.size),
                "is_lock" to lessonLocked(u, b, i),
                "left" to ex.size - right - wrong,
                "right" to right,
                "wrong" to wrong,
                "vocabs" to l.words.map { it.vocab_name },
                "count_vocab" to l.words.size,
                "count_excerise" to ex.size,
                "lesson_learning_date" to seedTime(l.lesson_learning_date).format(DATE)
            )
        }
        return ok("Success", "data" to linkedMapOf(
            "lesson" to lessons,
            "progress" to pct(all.count { it.id in u.results }, all.size),
            "total" to b.lessons.size,
            "file_pdf" to urlOrNull(b.file_pdf)
        ))
    }

    private fun vocabJson(l: SeedLesson, w: SeedWord, e: SeedExercise, learned: Boolean) = linkedMapOf(
        "lesson_id" to e.id,
        "vocab_name" to w.vocab_name,
        "is_learned" to learned,
        "type" to e.type,
        "lesson_type_name" to TYPE_NAMES.getOrNull(e.type - 1),
        "vocab_voice" to w.vocab_voice,
        "vocab_type" to w.vocab_type,
        "vocab_mean_th" to w.vocab_mean_th,
        "lesson_learning_date" to seedTime(l.lesson_learning_date).format(DATE),
        "subject_row1" to e.subject_row1,
        "subject_row2" to e.subject_row2,
        "choice_correct" to e.choice_correct,
        "choice_1" to e.choices?.getOrNull(0),
        "choice_2" to e.choices?.getOrNull(1),
        "choice_3" to e.choices?.getOrNull(2),
        "choice_4" to e.choices?.getOrNull(3),
        "choice" to e.choice,
        "start_word" to e.start_word,
        "vocab_image" to urlOrNull(w.vocab_image),
        "youtube_link" to urlOrNull(e.youtube_link)
    )

    /** One inner list per word, holding that word's exercises in order. */
    fun group(u: User, bookId: String?, groupId: String?): Map<String, Any?> {
        val b = book(bookId) ?: return fail("Book not found")
        val l = b.lessons.firstOrNull { it.lesson_group_id == groupId?.trim() } ?: return fail("Lesson not found in this book")
        val vocab = l.words.map { w -> w.exercises.map { vocabJson(l, w, it, it.id in u.results) } }
        return ok("Success", "data" to mapOf("vocab" to vocab), "total" to vocab.size)
    }

    /** The answered exercises of the book, word by word; each call counts as one revision of the book. */
    fun revisionVocab(u: User, bookId: String?): Map<String, Any?> {
        val b = book(bookId) ?: return fail("Book not found")
        val vocab = b.lessons.flatMap { l ->
            l.words.map { w -> w.exercises.filter { it.id in u.results }.map { vocabJson(l, w, it, true) } }
        }.filter { it.isNotEmpty() }
        if (vocab.isEmpty()) return fail("Nothing to revise in this book yet")
        revise(u, b, now())
        return ok("Success", "data" to mapOf("vocab" to vocab), "total" to vocab.size)
    }

    fun lessonUpdate(u: User, f: Map<String, String>): Map<String, Any?> {
        val place = places[f["lesson_id"]?.trim()?.toIntOrNull()] ?: return fail("Exercise not found")
        record(u, place, f["score"]?.trim() == "1", now())
        return ok("Result saved")
    }

    fun congratulations(u: User, bookId: String?, groupId: String?): Map<String, Any?> {
        val b = book(bookId) ?: return fail("Book not found")
        val l = b.lessons.firstOrNull { it.lesson_group_id == groupId?.trim() } ?: return fail("Lesson not found in this book")
        val ex = exercisesOf(l)
        val s = scores(u)
        return ok("Success", "data" to linkedMapOf(
            "completion" to "${pct(ex.count { it.id in u.results }, ex.size).roundToInt()}%",
            "pace" to "${s[2].roundToInt()}%",
            "quiz" to "${pct(ex.count { u.results[it.id] == true }, ex.size).roundToInt()}%",
            "revision" to "${s[4].roundToInt()}%"
        ))
    }

    // endregion

    // region scores

    /**
     * [rating 0-5, completion, pace, quiz, revision, test], the last five 0-100:
     * completion = answered / all exercises of the learn books; pace = learned lessons / lessons whose
     * learning date has come; quiz = right / answered; revision = revised books / books with answers;
     * test = right / questions of the finished decks; rating = their mean / 20.
     */
    private fun scores(u: User): List<Double> {
        val learnExercises = learnBooks().flatMap { exercisesOf(it) }
        val lessons = learnBooks().flatMap { it.lessons }
        val due = lessons.count { !seedTime(it.lesson_learning_date).toLocalDate().isAfter(LocalDate.now()) }
        val done = lessons.count { learned(u, it) }
        val touched = seed.books.filter { b -> exercisesOf(b).any { it.id in u.results } }
        val finished = seed.decks.filter { finished(u, it) }
        val five = listOf(
            pct(learnExercises.count { it.id in u.results }, learnExercises.size),
            if (due == 0) (if (done > 0) 100.0 else 0.0) else min(100.0, pct(done, due)),
            pct(u.results.values.count { it }, u.results.size),
            pct(touched.count { it.book_id in u.revised }, touched.size),
            pct(finished.sumOf { rightAnswers(u, it) }, finished.sumOf { it.questions.size })
        )
        return listOf(round1(five.average() / 20)) + five
    }

    private fun latest(u: User, kind: String?) = u.events.asReversed()
        .filter { kind == null || it.kind == kind }
        .sortedByDescending { it.at }
        .take(5)
        .map { linkedMapOf("title" to it.at.format(DATE_TIME), "description" to it.text) }

    /** Six entries: rating first, then completion, pace, quiz, revision and test. */
    fun scoreDetail(u: User): Map<String, Any?> {
        val s = scores(u)
        val kinds = listOf(null, "completion", "pace", "quiz", "revision", "test")
        return ok("Success", "data" to kinds.mapIndexed { i, kind -> linkedMapOf("completion" to s[i], "last" to latest(u, kind)) })
    }

    /** Per learn book: learned lessons as "done/total", and the learned lessons of its bonus books. */
    fun lessonScore(u: User): Map<String, Any?> {
        val list = learnBooks().map { b ->
            linkedMapOf(
                "book_id" to b.book_id,
                "book_name" to b.book_name,
                "school_id" to b.school_id,
                "book_created" to seedTime(b.book_created).format(DATE_TIME),
                "lesson_type" to b.lesson_type,
                "total_lesson" to b.lessons.size,
                "lesson" to "${b.lessons.count { learned(u, it) }}/${b.lessons.size}",
                "bonus" to seed.books.filter { it.for_book == b.book_id }.sumOf { bonus -> bonus.lessons.count { learned(u, it) } }
            )
        }
        return ok("Success", "data" to linkedMapOf("lesson" to list, "file_pdf" to urlOrNull(seed.lesson_score_pdf)), "total" to list.size)
    }

    // endregion

    // region final test

    /** A deck is locked before its start and once finished for the user; score only then. */
    fun finalList(u: User): Map<String, Any?> = ok("Success", "data" to seed.decks.map { d ->
        val done = finished(u, d)
        linkedMapOf(
            "count_vocab" to d.questions.size,
            "deck_final_end" to seedTime(d.end).format(DATE_TIME),
            "deck_final_id" to d.deck_final_id,
            "deck_final_name" to d.deck_final_name,
            "deck_final_start" to seedTime(d.start).format(DATE_TIME),
            "deck_final_vocab_list_id" to d.vocab_list_id,
            "is_locked" to (notStarted(d) || done),
            "score" to (if (done) rightAnswers(u, d) else null),
            "image" to url(d.image),
            "file_pdf" to urlOrNull(d.file_pdf),
            "title" to d.title
        )
    })

    /**
     * The questions not yet answered and the time left in milliseconds (the first fetch starts the
     * user's time); once the deck is finished for the user, no questions and the score.
     */
    fun finalGroup(u: User, deckId: String?): Map<String, Any?> {
        val d = deck(deckId) ?: return fail("Test not found")
        if (notStarted(d)) return fail("This test has not started yet")
        val done = finished(u, d)
        if (!done) u.deckStarted.putIfAbsent(d.deck_final_id, clock())
        val answered = u.answers[d.deck_final_id].orEmpty()
        val questions = d.questions.filter { !done && it.vocab_id !in answered }.map { q ->
            linkedMapOf(
                "vocab_id" to q.vocab_id,
                "vocab_image" to url(q.vocab_image),
                "vocab_type" to q.vocab_type,
                "choice_1" to q.choices.getOrNull(0),
                "choice_2" to q.choices.getOrNull(1),
                "choice_3" to q.choices.getOrNull(2),
                "choice_4" to q.choices.getOrNull(3),
                "choice_correct" to q.choice_correct
            )
        }
        return ok("Success", "data" to linkedMapOf(
            "final_test" to questions,
            "score" to (if (done) rightAnswers(u, d).toString() else ""),
            "time" to maxOf(0, timeLeft(u, d)),
            "total_vocab" to d.questions.size
        ))
    }

    fun finalUpdate(u: User, f: Map<String, String>): Map<String, Any?> {
        val d = deck(f["deck_final_id"]) ?: return fail("Test not found")
        val q = d.questions.firstOrNull { it.vocab_id == f["vocab_id"]?.trim() } ?: return fail("Question not found in this test")
        if (notStarted(d)) return fail("This test has not started yet")
        if (finished(u, d)) return fail("This test is already finished")
        answer(u, d, q.vocab_id, f["score"]?.trim() == "1", now())
        return ok("Answer saved")
    }

    // endregion

    /** Oldest first (the app reverses the list); answering marks them all read. */
    fun notifications(u: User): Map<String, Any?> {
        val list = notificationsOf(u).map { n ->
            linkedMapOf(
                "id" to n.id,
                "is_viewed" to if (n.id in u.viewed) "1" else "0",
                "notification_created" to seedTime(n.created).format(DATE_TIME),
                "notification_description" to n.description,
                "notification_title" to n.title,
                "user_id" to u.id,
                "imageUrl" to url(n.image),
                "type" to n.type,
                "name" to n.name
            )
        }
        notificationsOf(u).forEach { u.viewed += it.id }
        return ok("Success", "data" to list, "total" to list.size.toString())
    }

    companion object {
        private const val GUEST = "guest"
        /** Display names of exercise types 1-12 (enumuric/ExerciseType). */
        val TYPE_NAMES = listOf(
            "Learning", "Voice to choice (EN)", "Voice to choice (TH)", "Text to choice", "Text to spell",
            "Image to text", "Image to choice", "Video to speak", "Video to choice", "Image to spell",
            "Text to speak", "Voice to speak"
        )
    }
}
