package ralrenix.sasin.mkvocabandroid

import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeLogin
import ralrenix.sasin.mkvocabandroid.view.book.BookFragment
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.maintest.MainTestFragment
import ralrenix.sasin.mkvocabandroid.view.maintest.chanllenge.ChallengeFragment
import ralrenix.sasin.mkvocabandroid.view.maintest.finaltest.FinalTestActivity
import ralrenix.sasin.mkvocabandroid.view.maintest.finaltest.FinalTestFragment
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** J9: the Test tab's decks, one deck taken from "Let's Exam" to its score, and the score back on the tab. */
@RunWith(RobolectricTestRunner::class)
class FinalTestTest : AppTestSupport() {

    @Test
    fun studentTakesOpenDeckFromTestTabToScoreAndSeesItOnTheTab() {
        val main = openTestTab()
        var decks = decksShown(main.get())
        // The pager fades the decks beside the current one, none of them to nothing or past it.
        assertTrue(decks.values.all { it.alpha in 0.6f..1f })

        decks.getValue("Final Test: Travel").run {
            assertEquals("Waiting for final exam seasonal", text(R.id.textTestName))
            assertEquals("Start Time: \u2013/\u2013/\u2013", text(R.id.textStartDate))
            assertEquals("End Time: \u2013/\u2013/\u2013", text(R.id.textEndDate))
            assertEquals("Locked", text(R.id.buttonStartTest))
            assertFalse(findViewById<Button>(R.id.buttonStartTest).isEnabled)
            assertEquals(View.GONE, findViewById<View>(R.id.buttonHelp).visibility)
        }
        decks.getValue("Final Test: Food").run {
            assertEquals("Score: 2 / 3", text(R.id.textQuestionAmount))
            assertEquals("Start Time: ${day(-30)} 08:00", text(R.id.textStartDate))
            assertEquals(View.GONE, findViewById<View>(R.id.buttonHelp).visibility)
        }
        val open = decks.getValue("Final Test: Animals")
        assertEquals("Animals Final Test", open.text(R.id.textTestName))
        assertEquals("4 Questions", open.text(R.id.textQuestionAmount))
        assertEquals("Start Time: ${day(-2)} 08:00", open.text(R.id.textStartDate))
        assertEquals("End Time: ${day(5)} 17:00", open.text(R.id.textEndDate))
        open.findViewById<View>(R.id.buttonHelp).performClick()
        assertEquals(server.baseUrl + "media/help.pdf", nextStarted(main.get())!!.data.toString())
        assertEquals("Let's Exam", open.text(R.id.buttonStartTest))

        // Answers the first question (right), then leaves through the close button's dialog.
        var test = startTest(main, open).get()
        waitUntil { test.choices() == listOf("dog", "cat", "bird", "fish") }
        assertEquals("00 : 05 : 00", test.text(R.id.textExercisePage))
        advance(1000)
        assertEquals("00 : 04 : 59", test.text(R.id.textExercisePage))
        answer(test, R.id.choiceFinal_2)
        waitUntil { test.choices() == listOf("dog", "duck", "cat", "fish") }
        test.findViewById<View>(R.id.buttonCloseTest).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        test.onBackPressed()
        assertFalse(test.isFinishing)
        test.findViewById<View>(R.id.buttonCloseTest).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Exit?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { test.isFinishing }

        // Back on the tab the deck is still open; the test goes on from the unanswered questions.
        main.resume()
        decks = decksShown(main.get())
        assertEquals("4 Questions", decks.getValue("Final Test: Animals").text(R.id.textQuestionAmount))
        test = startTest(main, decks.getValue("Final Test: Animals")).get()
        val confirm = test.findViewById<Button>(R.id.buttonConfirmAnswer)
        // duck for dog (wrong), bird (right), fish (right).
        for ((choices, pick) in listOf(
            listOf("dog", "duck", "cat", "fish") to R.id.choiceFinal_2,
            listOf("fish", "cat", "dog", "bird") to R.id.choiceFinal_4,
            listOf("fish", "bird", "duck", "dog") to R.id.choiceFinal_1
        )) {
            waitUntil { test.choices() == choices }
            answer(test, pick)
        }
        waitUntil { test.findViewById<TextView>(R.id.textScore) != null }
        assertEquals("3 / 4", test.text(R.id.textScore))
        assertEquals(View.GONE, confirm.visibility)
        test.findViewById<Button>(R.id.buttonSubmit).performClick()
        assertTrue(test.isFinishing)

        main.resume()
        waitUntil { decksShown(main.get())["Final Test: Animals"]?.text(R.id.textQuestionAmount) == "Score: 3 / 4" }
        assertEquals("Locked", decksShown(main.get()).getValue("Final Test: Animals").text(R.id.buttonStartTest))
    }

    @Test
    fun countdownRunningOutPartWayEndsTheDeckWithTheAnswersGiven() {
        val main = openTestTab()
        val controller = startTest(main, decksShown(main.get()).getValue("Final Test: Animals"))
        var test = controller.get()
        // cat (right), duck for dog (wrong); then the five minutes run out on the third question.
        waitUntil { test.choices() == listOf("dog", "cat", "bird", "fish") }
        answer(test, R.id.choiceFinal_2)
        waitUntil { test.choices() == listOf("dog", "duck", "cat", "fish") }
        // Turned on the second question: it shows again, choices and all, and then takes its answer.
        controller.recreate()
        test = controller.get()
        waitUntil { FinalTestFragment.mCallback != null }
        assertEquals(listOf("dog", "duck", "cat", "fish"), test.choices())
        // The question's arguments, written out and read back as for a screen the system restores, keep its choices.
        val parcel = Parcel.obtain()
        parcel.writeBundle(test.supportFragmentManager.findFragmentById(R.id.testContainer)!!.requireArguments())
        parcel.setDataPosition(0)
        val restored = parcel.readBundle(FinalTestFragment::class.java.classLoader)!!.get("ARG_FINAL_TEST")
        assertEquals(listOf("dog", "duck", "cat", "fish"), (1..4).map { JSONObject(Gson().toJson(restored)).optString("choice_$it") })
        answer(test, R.id.choiceFinal_2)
        waitUntil { test.choices() == listOf("fish", "cat", "dog", "bird") }
        advance(300_000)
        waitUntil { test.findViewById<TextView>(R.id.textScore) != null }
        assertEquals("1 / 4", test.text(R.id.textScore))
        test.findViewById<Button>(R.id.buttonSubmit).performClick()

        main.resume()
        waitUntil { decksShown(main.get())["Final Test: Animals"]?.text(R.id.textQuestionAmount) == "Score: 1 / 4" }
        assertEquals("Locked", decksShown(main.get()).getValue("Final Test: Animals").text(R.id.buttonStartTest))
    }

    /** Logs in and opens the main screen's Test tab once the book list has arrived, as a user sees it first. */
    private fun openTestTab(): ActivityController<MainActivity> {
        logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { main.get().supportFragmentManager.findFragmentById(R.id.container) is BookFragment }
        main.get().findViewById<View>(R.id.navigation_test).performClick()
        return main
    }

    /** Presses the deck's "Let's Exam" and opens the test the way the host does, over the paused tab. */
    private fun startTest(main: ActivityController<MainActivity>, deck: View): ActivityController<FinalTestActivity> {
        assertEquals("Let's Exam", deck.text(R.id.buttonStartTest))
        deck.findViewById<Button>(R.id.buttonStartTest).performClick()
        val intent = nextStarted(main.get())!!
        assertEquals(FinalTestActivity::class.java.name, intent.component!!.className)
        main.pause()
        return Robolectric.buildActivity(FinalTestActivity::class.java, intent).setup()
    }

    /** The shown question has its image; Confirm is enabled only once a choice is picked, and confirming moves on. */
    private fun answer(test: FinalTestActivity, choice: Int) {
        val confirm = test.findViewById<Button>(R.id.buttonConfirmAnswer)
        waitUntil { test.findViewById<ImageView>(R.id.imageQuestion).drawable != null }
        assertFalse(confirm.isEnabled)
        test.findViewById<RadioButton>(choice).performClick()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        assertFalse(confirm.isEnabled)
    }

    private fun FinalTestActivity.choices() = choiceIds.map { findViewById<TextView>(it)?.text?.toString() }

    private val choiceIds = listOf(R.id.choiceFinal_1, R.id.choiceFinal_2, R.id.choiceFinal_3, R.id.choiceFinal_4)

    /** Stores the student's token the way LoginViewModel does, from the app's own login call. */
    private fun logIn() {
        var token: String? = null
        executeLogin("student", "student123").subscribe { token = it.data?.token }
        waitUntil { token != null }
        SharedPreferences.putToken(token!!)
        SharedPreferences.setAlreadyViewTutorial(true)
    }

    /** The pages of the Test tab's pager, by their header, once all three are built. */
    private fun decksShown(main: FragmentActivity): Map<String, View> {
        var pages = emptyMap<String, View>()
        waitUntil {
            pages = main.supportFragmentManager.fragments.filterIsInstance<MainTestFragment>()
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<ChallengeFragment>()
                .mapNotNull { it.view }.associateBy { it.text(R.id.textHeader) }
            pages.size == 3
        }
        return pages
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun day(offset: Long) =
        LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US))
}
