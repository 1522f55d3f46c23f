/*
 * Drives the learning journey under Robolectric as a logged-in student. It builds MainActivity,
 * clicks a book row, and turns the Intent that row started into a LearnActivity. It then checks
 * the lesson pager, its seek bar, the right, left and wrong counters, and the Intent each Learn
 * button starts. Rows and pages are found by the text they show rather than by position, through
 * row, page and the ViewGroup.kids extension, so only attached child views can match. Each wait
 * polls with waitUntil while advancing the clock, because the lists fill in after the activities
 * are set up.
 */
package ralrenix.sasin.mkvocabandroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.extention.toRequestBody
import ralrenix.sasin.mkvocabandroid.extention.userServices
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity
import ralrenix.sasin.mkvocabandroid.view.learn.LearnActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** J6: books and lessons, from the book list to the exercise of a lesson. */
@RunWith(RobolectricTestRunner::class)
class LearnTest : AppTestSupport() {

    @Test
    fun bookOpensItsLessonsAndTheLessonOpensItsExercise() {
        val main = loggedInMain()
        // The book list fills in after setup, so each check advances the clock by 100 until a row
        // titled Animals is attached. The list view itself may still be null early on, which is
        // why the lookup goes through ?.let.
        waitUntil { advance(100); main.findViewById<RecyclerView>(R.id.bookRecyclerView)?.let { row(it, "Animals") } != null }
        val books = main.findViewById<RecyclerView>(R.id.bookRecyclerView)
        row(books, "Animals")!!.performClick()
        // Clicking the row only starts an Intent. launch checks that the Intent targets
        // LearnActivity and builds that activity from it, so the activity gets exactly the extras
        // the app sent.
        val learn = launch(main, LearnActivity::class.java)
        val pager = learn.findViewById<ViewPager>(R.id.lessonViewPager)
        // The page headed Lesson 3 is the last one. Waiting for it confirms that the pager has
        // built that page before it is read below.
        waitUntil { advance(100); page(pager, 3) != null }

        assertEquals("Animals", text(learn, R.id.textViewBookName))
        assertEquals("0%", text(learn, R.id.textProgressPercentage))
        // counts reads right, left and wrong in that order. On Lesson 1 the 12 left equals that
        // lesson's exercise quantity checked below; after moving to Lesson 2 the counts become 0,
        // 4, 0.
        assertEquals(listOf("0", "12", "0"), counts(learn))
        assertTrue(learn.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_help).isVisible)
        val first = page(pager, 1)!!
        // The expected date is computed as today minus 14 days, in the same d MMMM yyyy pattern,
        // so the assertion holds whichever day the test runs.
        val date = LocalDate.now().minusDays(14).format(DateTimeFormatter.ofPattern("d MMMM yyyy"))
        assertEquals("Date: $date", text(first, R.id.textSubHeaderLesson))
        assertEquals("4", text(first, R.id.textVocabQuantity))
        assertEquals("12", text(first, R.id.textExerciseQuantity))
        assertEquals("cat \u2013 dog \u2013 bird \u2013 fish", text(first, R.id.textVocabList))
        assertEquals(View.GONE, first.findViewById<View>(R.id.tagBonus).visibility)
        // See more opens an AlertDialog that lists the words separated by commas, while the page
        // itself joins them with en dashes. The positive button closes the dialog before the seek
        // bar is used.
        first.findViewById<View>(R.id.textSeeMore).performClick()
        val seeMore = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("cat, dog, bird, fish", seeMore.findViewById<TextView>(android.R.id.message)!!.text.toString())
        seeMore.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The seek bar moves the pager, and the pager moves the seek bar and the counts.
        val seekBar = learn.findViewById<SeekBar>(R.id.seekBarLesson)
        // Three lessons give a max of 2, because progress is the zero-based pager index.
        assertEquals(2, seekBar.max)
        // The drag is imitated by calling the listener Robolectric recorded, with fromUser true,
        // and then releasing. The pager must reach item 2 after these calls.
        shadowOf(seekBar).onSeekBarChangeListener.run { onProgressChanged(seekBar, 2, true); onStopTrackingTouch(seekBar) }
        assertEquals(2, pager.currentItem)
        // Lesson 3 is locked: its button reads Locked and is disabled, and its word list shows a
        // single en dash in place of words.
        val locked = page(pager, 3)!!.findViewById<Button>(R.id.buttonLearn)
        assertEquals("Locked", locked.text.toString())
        assertFalse(locked.isEnabled)
        assertEquals("\u2013", text(page(pager, 3)!!, R.id.textVocabList))
        // Setting the pager directly checks the reverse link: the seek bar progress follows to 1
        // and the counts switch to Lesson 2's.
        pager.currentItem = 1
        assertEquals(1, seekBar.progress)
        assertEquals(listOf("0", "4", "0"), counts(learn))
        // The pager goes back to Lesson 1, so that the button read next belongs to the page on
        // screen.
        pager.currentItem = 0

        val button = first.findViewById<Button>(R.id.buttonLearn)
        assertEquals("Let's learn", button.text.toString())
        button.performClick()
        // The Learn button starts ExerciseActivity with a PATTERN_LEARN model for book 1, lesson
        // 101.
        assertExercise(nextStarted(learn), "1", "101")

        // Quick learn on Food opens its first lesson that is neither learned nor locked.
        row(books, "Food")!!.findViewById<Button>(R.id.buttonQuickLearn).performClick()
        val quick = launch(main, LearnActivity::class.java)
        waitUntil { advance(100); shadowOf(quick).peekNextStartedActivity() != null }
        // Food's Lesson 1 already shows Revision, so quick learn lands on lesson 202, with the
        // seek bar at index 1 and the counts at 1, 2, 1.
        assertExercise(nextStarted(quick), "2", "202")
        assertEquals("Revision", page(quick.findViewById(R.id.lessonViewPager), 1)!!.findViewById<Button>(R.id.buttonLearn).text.toString())
        assertEquals(1, quick.findViewById<SeekBar>(R.id.seekBarLesson).progress)
        assertEquals(listOf("1", "2", "1"), counts(quick))

        // A bonus book tags its lessons and has no help PDF.
        row(main.findViewById(R.id.bonusRecyclerView), "Colours")!!.performClick()
        val bonus = launch(main, LearnActivity::class.java)
        waitUntil { advance(100); page(bonus.findViewById(R.id.lessonViewPager), 1) != null }
        assertEquals(View.VISIBLE, page(bonus.findViewById(R.id.lessonViewPager), 1)!!.findViewById<View>(R.id.tagBonus).visibility)
        assertFalse(bonus.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_help).isVisible)
    }

    /**
     * Logs in through the service call, waiting on blockingFirst, and stores the token and the
     * flags. It also marks the tutorial as seen, so the next Intent MainActivity starts is not
     * TutorialActivity, which would fail the class check in launch.
     */
    private fun loggedInMain(): Activity {
        val token = userServices().login("student".toRequestBody(), "student123".toRequestBody()).blockingFirst().data!!.token!!
        SharedPreferences.putToken(token)
        SharedPreferences.isLoggedIn = true
        SharedPreferences.setAlreadyViewTutorial(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Takes the next Intent started by from, fails unless that Intent targets type, and sets up
     * the new activity with it.
     */
    private fun launch(from: Activity, type: Class<out Activity>): Activity {
        val intent = nextStarted(from)!!
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Compares the whole ExercisePatternModel by equality, so the pattern, the book id and the
     * lesson id must all match.
     */
    private fun assertExercise(intent: Intent?, bookId: String, lessonId: String) {
        assertEquals(ExerciseActivity::class.java.name, intent!!.component!!.className)
        val model = intent.getParcelableExtra<ExercisePatternModel>(ExtraConstants.EXTRA_EXERCISE_PATTERN.key)
        assertEquals(ExercisePatternModel(ExercisePattern.PATTERN_LEARN, bookId, lessonId), model)
    }

    /**
     * Matches on textTitle equality. It returns null when no attached row has that title, and the
     * waits above rely on that null.
     */
    private fun row(list: RecyclerView, title: String) =
        list.kids().firstOrNull { it.findViewById<TextView>(R.id.textTitle).text == title }

    /**
     * A child without textHeaderLesson gives null text and is skipped. The cast is to a nullable
     * ViewGroup, so a page that is not attached yields null.
     */
    private fun page(pager: ViewPager, n: Int) =
        pager.kids().firstOrNull { it.findViewById<TextView>(R.id.textHeaderLesson)?.text == "Lesson $n" } as ViewGroup?

    private fun counts(a: Activity) = listOf(R.id.textRight, R.id.textLeft, R.id.textWrong).map { text(a, it) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Same as the Activity overload, but for a page or row view.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}

/**
 * Lists the current child views in index order. For a RecyclerView or a ViewPager these are only
 * the attached views, not every item.
 */
private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }
