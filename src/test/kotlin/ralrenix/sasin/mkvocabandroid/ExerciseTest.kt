/*
 * Drives ExerciseActivity through all twelve exercises of one learn-pattern lesson in a single
 * test, against the server that AppTestSupport starts before each test. The test body does the
 * user's part and checks what each step shows, while the private helpers wait for the next
 * exercise, pick choices, tap letters, fake speech results and close dialogs. The fields ex and
 * shown are shared by every helper: ex must be set before any helper runs, and shown must always
 * hold the last exercise returned so that the next call waits for a new one. At the end,
 * LearnActivity is opened to check the counts the server recorded.
 */
package ralrenix.sasin.mkvocabandroid

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.extention.toRequestBody
import ralrenix.sasin.mkvocabandroid.extention.userServices
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseChoiceENFragment
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseCollectFragment
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseFreeTextFragment
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseLearnFragment
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseMeanTHFragment
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseSpeakFragment
import ralrenix.sasin.mkvocabandroid.view.learn.LearnActivity

/** J7: the learn pattern through the whole of Animals lesson 1 (exercise types 1 to 12), on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ExerciseTest : AppTestSupport() {

    /**
     * Set once by the test body; every helper reads views and fragments through it.
     */
    private lateinit var ex: ExerciseActivity
    /**
     * Compared by identity, not by class, because two exercises of the same type can follow each
     * other (exercises 2 and 3 are both ExerciseChoiceENFragment).
     */
    private var shown: Fragment? = null

    @Test
    fun learnerGoesThroughAWholeLessonGroup() {
        // The token is stored before the activity is built, so the activity's server calls already
        // carry it; blockingFirst waits for the login reply, and the !! fail the test if it has no
        // token.
        SharedPreferences.putToken(userServices().login("student".toRequestBody(), "student123".toRequestBody()).blockingFirst().data!!.token!!)
        // Granted before launch for the speaking exercises 8, 11 and 12.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExerciseActivity::class.java)
            .putExtra(ExtraConstants.EXTRA_EXERCISE_PATTERN.key, ExercisePatternModel(ExercisePattern.PATTERN_LEARN, "1", "101"))
        // setup() takes the activity through create, start and resume, so the first exercise can
        // load.
        ex = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()

        // 1 listen and type: the play box speaks the word; a right answer shows its mark.
        var v = exercise(ExerciseLearnFragment::class.java, "1/ 4")
        // Close and back ask before quitting.
        ex.findViewById<View>(R.id.buttonCloseExercise).performClick()
        // The close button and Back each open the quit dialog; cancelling it must leave the
        // activity running.
        cancelQuitDialog()
        ex.onBackPressed()
        cancelQuitDialog()
        // Paused before the speech engine is ready: the engine is shut down and says nothing.
        val play = v.findViewById<CheckBox>(R.id.playButton)
        // The first click starts the engine and the second pauses it, both before onInit is
        // called.
        play.performClick()
        play.performClick()
        // After the two clicks, the latest engine is the one that was paused; its late SUCCESS
        // must neither speak nor revive it.
        val paused = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(paused).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(null to true, shadowOf(paused).lastSpokenText to shadowOf(paused).isShutdown)
        // A third click builds a fresh engine, which speaks the word once it is ready.
        play.performClick()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("cat", shadowOf(tts).lastSpokenText)
        // The answer differs from the word only in case and still gets the correct mark.
        v.findViewById<EditText>(R.id.editTextAnswer).setText("Cat")
        // Read before the check click, so the countdown below is timed from the moment of
        // answering.
        val answeredAt = SystemClock.elapsedRealtime()
        v.findViewById<Button>(R.id.buttonCheck).performClick()
        assertMark(v.findViewById<ImageView>(R.id.imageValidate), R.drawable.ic_correct)
        // The next button counts down from the remote-config interval (3 s) and skips once below 2 s.
        val next = ex.findViewById<Button>(R.id.buttonNextExercise)
        // Worked example: if answeredAt is T, then after 500 ms the clock is T+500, the button
        // shows 2 or 3 and is disabled, and advance(T+2100-(T+500)) moves on 1600 ms more, to 2.1
        // s after answering.
        advance(500)
        assertEquals(View.VISIBLE to false, next.visibility to next.isEnabled)
        assertTrue(next.text.toString().toInt() in 2..3)
        advance(answeredAt + 2100 - SystemClock.elapsedRealtime())
        assertTrue(next.isEnabled)
        next.performClick()

        // 2 voice, then a choice: a wrong pick is marked, and the right one shown.
        v = exercise(ExerciseChoiceENFragment::class.java, "1/ 4")
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ttsPlayCustomView).visibility)
        // "cap" is the wrong pick here; it is one of the three exercises the counts at the end
        // record as wrong.
        choose(v, "cap")
        assertMark(choice(v, "cap"), R.drawable.ic_fales)
        assertMark(choice(v, "cat"), R.drawable.ic_correct)
        // 3 voice, then the Thai meaning.
        choose(exercise(ExerciseChoiceENFragment::class.java, "1/ 4"), "แมว")
        // 4 Thai meaning choice.
        v = exercise(ExerciseMeanTHFragment::class.java, "2/ 4")
        assertEquals("dog", v.findViewById<TextView>(R.id.textExerciseQuiz).text.toString())
        choose(v, "สุนัข")
        // 5 collect the letters: a wrong word brings the wrong-answer dialog.
        v = exercise(ExerciseCollectFragment::class.java, "2/ 4")
        // The right letters in the wrong order; this is the second recorded wrong answer.
        letters(v, "GOD")
        val wrong = wrongAnswerDialog()
        assertEquals("(dog)", wrong.findViewById<TextView>(R.id.textCorrect).text.toString())
        wrong.findViewById<Button>(R.id.buttonOkay).performClick()
        // 6 free text after a start word.
        v = exercise(ExerciseFreeTextFragment::class.java, "2/ 4")
        assertEquals("It is a", v.findViewById<TextView>(R.id.startText).text.toString())
        // The answer is padded with spaces and still leads on to exercise 7, which the next
        // exercise() call waits for.
        v.findViewById<EditText>(R.id.editTextAnswer).setText(" dog ")
        v.findViewById<Button>(R.id.buttonCheck).performClick()
        // 7 image, then a choice.
        v = exercise(ExerciseChoiceENFragment::class.java, "3/ 4")
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.imageQuestion).visibility)
        choose(v, "bird")
        // 8 video, then speak: a wrong result gives one more try.
        v = exercise(ExerciseSpeakFragment::class.java, "3/ 4")
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.webViewQuestion).visibility)
        // A wrong result, then "Try again", then the right word: the exercise is counted as right.
        speak(v, "bed")
        wrongAnswerDialog().findViewById<Button>(R.id.buttonTryAgain).performClick()
        speak(v, "bird")
        // 9 video, then a choice.
        choose(exercise(ExerciseChoiceENFragment::class.java, "3/ 4"), "bird")
        // 10 collect the letters after an image.
        v = exercise(ExerciseCollectFragment::class.java, "4/ 4")
        letters(v, "FISH")
        assertMark(v.findViewById<ImageView>(R.id.imageValidate), R.drawable.ic_correct)
        // 11 read, then speak.
        v = exercise(ExerciseSpeakFragment::class.java, "4/ 4")
        assertEquals("fish", v.findViewById<TextView>(R.id.textTextQuestion).text.toString())
        speak(v, "fish")
        // Kept so the check below can show this recogniser is destroyed once the next exercise is
        // up.
        val heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        // 12 listen, then speak: after the one more try, a wrong result only closes the dialog.
        v = exercise(ExerciseSpeakFragment::class.java, "4/ 4")
        // The exercise before has let its recogniser go.
        assertTrue(shadowOf(heard).isDestroyed)
        // Wrong on both tries: the second dialog has no "Try again", and this is the third
        // recorded wrong answer.
        speak(v, "dish")
        wrongAnswerDialog().findViewById<Button>(R.id.buttonTryAgain).performClick()
        speak(v, "dish")
        val last = wrongAnswerDialog()
        assertEquals(View.GONE, last.findViewById<View>(R.id.buttonTryAgain).visibility)
        last.findViewById<Button>(R.id.buttonOkay).performClick()

        // After the last one: the congratulation dialog with the server's values (9 of 12 right).
        advance(3000)
        // The dialog fragment is looked up by tag until its view exists, because the result
        // arrives from a background call.
        waitUntil { ex.supportFragmentManager.findFragmentByTag("CongratulationDialog")?.view != null }
        val dialog = ex.supportFragmentManager.findFragmentByTag("CongratulationDialog")!!.requireView()
        val values = listOf(R.id.textCompletionValue, R.id.textPaceValue, R.id.textQuizValue, R.id.textRevisionValue)
        assertEquals(listOf("100%", "50%", "75%", "50%"), values.map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<Button>(R.id.buttonClose).performClick()
        // Closing the congratulation dialog finishes the exercise activity.
        assertTrue(ex.isFinishing)

        // The lesson's counts show what was sent.
        val learn = Robolectric.buildActivity(LearnActivity::class.java, Intent().putExtra(ExtraConstants.EXTRA_BOOK.key,
            BooksResponse.Data.Book(book_id = "1", book_name = "Animals") as android.os.Parcelable)).setup().get()
        // Waits for the server's counts to fill in; the empty text is the not-yet-loaded state.
        waitUntil { learn.findViewById<TextView>(R.id.textRight).text.isNotEmpty() }
        // Right, left and wrong: 12 exercises with 3 wrong (exercises 2, 5 and 12) give 9 right, 0
        // left and 3 wrong.
        assertEquals(listOf("9", "0", "3"), listOf(R.id.textRight, R.id.textLeft, R.id.textWrong).map { learn.findViewById<TextView>(it).text.toString() })
    }

    /** Waits until the exercise on screen is of [type] (after the running countdown ends) and checks the page label. */
    private fun exercise(type: Class<out Fragment>, page: String): View {
        // Each poll moves the clock on 500 ms, so a running next-button countdown ends and the
        // next exercise can come in.
        waitUntil { advance(500); ex.supportFragmentManager.findFragmentById(R.id.container).let { it !== shown && it?.view != null } }
        shown = ex.supportFragmentManager.findFragmentById(R.id.container)
        assertEquals(type, shown!!.javaClass)
        assertEquals(page, ex.findViewById<TextView>(R.id.textExercisePage).text.toString())
        return shown!!.requireView()
    }

    /**
     * Looks for the Thai-meaning list first and falls back to the English one; first throws if no
     * item has that text.
     */
    private fun choice(v: View, text: String) = (v.findViewById<RecyclerView>(R.id.choiceMeanTHRecyclerView)
        ?: v.findViewById(R.id.choiceENRecyclerView)).kids().first { (it as CheckedTextView).text == text } as CheckedTextView

    /**
     * The 100 ms before and after give the list and the answer's follow-up time to run on the main
     * looper.
     */
    private fun choose(v: View, text: String) {
        advance(100)
        choice(v, text).performClick()
        advance(100)
    }

    private fun letters(v: View, word: String) {
        advance(100)
        val grid = v.findViewById<RecyclerView>(R.id.gridLetterRecycler)
        // Each character clicks the first cell showing that letter, so a word with a repeated
        // letter would tap the same cell twice.
        word.forEach { c -> grid.kids().first { it.findViewById<TextView>(R.id.letter).text == c.toString() }.performClick() }
        advance(100)
    }

    /** Holds the speaker button while the platform recogniser hears [heard]. */
    private fun speak(v: View, heard: String) {
        val button = v.findViewById<View>(R.id.buttonSpeaker)
        // The click and the down and up touches at the same time both reach the button before the
        // recogniser result is sent.
        button.performClick()
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(heard)) }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The recogniser must have been started for US English before it is given a result.
        assertEquals("en-US", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // Sends the one heard word as if the platform recogniser returned it.
        recognizer.triggerOnResults(results)
        advance(100)
    }

    private fun wrongAnswerDialog(): View {
        advance(100)
        // The !! fails the test if no wrong-answer dialog is showing after 100 ms.
        return ex.supportFragmentManager.findFragmentByTag("WrongAnswerDialog")!!.requireView()
    }

    private fun cancelQuitDialog() {
        // The quit dialog is the latest platform dialog; its negative button must close it without
        // finishing.
        val quit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(quit.isShowing)
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(ex.isFinishing)
    }

    private fun assertMark(view: View, drawable: Int) {
        // An ImageView's mark is its drawable, while a choice's mark is its check mark; each is
        // compared by the resource it was made from.
        val d = if (view is ImageView) view.drawable else (view as CheckedTextView).checkMarkDrawable
        assertEquals(drawable, shadowOf(d).createdFromResId)
    }
}

/**
 * Lists direct children only, which for a RecyclerView are the item views laid out at that moment.
 */
private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }
