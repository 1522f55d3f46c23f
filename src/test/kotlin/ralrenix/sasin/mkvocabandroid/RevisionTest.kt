/*
 * Logs in as the student account through the server API, opens the Review tab and checks the three
 * revision book rows: titles, amount text, lock icons, and that only the open book starts
 * anything. The open book's exercise run is then answered wrongly, six fragments one after
 * another, until the activity closes itself. Finally the book's learn screen is opened to show
 * that its right, left and wrong counts are unchanged, which means the run sent no results.
 */
package ralrenix.sasin.mkvocabandroid

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.extention.toRequestBody
import ralrenix.sasin.mkvocabandroid.extention.userServices
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity
import ralrenix.sasin.mkvocabandroid.view.learn.LearnActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity

/** J8: the Review tab's revision books, and a revision run whose results are not sent. */
@RunWith(RobolectricTestRunner::class)
class RevisionTest : AppTestSupport() {

    @Test
    fun revisionBookRunsItsExercisesWithoutSendingResults() {
        SharedPreferences.putToken(userServices().login("student".toRequestBody(), "student123".toRequestBody()).blockingFirst().data!!.token!!)
        SharedPreferences.isLoggedIn = true
        SharedPreferences.setAlreadyViewTutorial(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each poll calls advance(100) first; the Review tab is opened only after the home book
        // list has rows.
        waitUntil { advance(100); main.findViewById<RecyclerView>(R.id.bookRecyclerView)?.childCount ?: 0 > 0 }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_review
        val list = main.findViewById<RecyclerView>(R.id.revisionRecyclerView)
        // The revision list must settle at exactly three rows before any row is looked up by
        // title.
        waitUntil { advance(100); list.childCount == 3 }
        fun row(name: String) = list.kids().first { it.findViewById<TextView>(R.id.textTitle).text == "Revision Book $name" }
        fun icon(name: String) = shadowOf(row(name).findViewById<ImageView>(R.id.imageBookStatus).drawable).createdFromResId
        assertEquals("Random from 2 vocabs", row("Food").findViewById<TextView>(R.id.lessonAmount).text.toString())
        // Icons are read by the resource they were made from; in title order only Food shows the
        // open book and the other two show the lock.
        assertEquals(listOf(R.drawable.ic_lock, R.drawable.ic_book_open, R.drawable.ic_lock), listOf("Animals", "Food", "Travel").map { icon(it) })
        assertEquals(View.GONE, row("Food").findViewById<View>(R.id.buttonQuickLearn).visibility)
        row("Animals").performClick()
        // Tapping a locked row starts no activity.
        assertNull(nextStarted(main))

        row("Food").performClick()
        val intent = nextStarted(main)!!
        // The open row starts the exercise screen with the review pattern and Food's book id as
        // the second value.
        assertEquals(ExercisePatternModel(ExercisePattern.PATTERN_REVIEW, "2"),
            intent.getParcelableExtra<ExercisePatternModel>(ExtraConstants.EXTRA_EXERCISE_PATTERN.key))
        val ex = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
        // Food's answered exercises: apple (type 1, 4), bread (1, 7), rice (1, 3); every answer is wrong.
        var last: Fragment? = null
        repeat(6) {
            // A step counts only once the container holds a fragment other than the one last
            // answered and that fragment has a view, so no fragment is answered twice.
            waitUntil { advance(500); ex.supportFragmentManager.findFragmentById(R.id.container).let { it != null && it !== last && it.view != null } }
            last = ex.supportFragmentManager.findFragmentById(R.id.container)
            // Words, not exercises: the first label counts from the first of Food's three answered words.
            if (it == 0) assertEquals("1/ 3", ex.findViewById<TextView>(R.id.textExercisePage).text.toString())
            val v = last!!.requireView()
            val answer = v.findViewById<EditText>(R.id.editTextAnswer)
            // Typed exercises get a wrong answer and Check. Choice exercises get the first row
            // whose text is one of the two given words.
            if (answer != null) {
                answer.setText("x")
                v.findViewById<Button>(R.id.buttonCheck).performClick()
            } else {
                // advance(100) runs before the choice list is read, and the first list id is tried
                // before the second.
                advance(100)
                val choices = v.findViewById<RecyclerView>(R.id.choiceMeanTHRecyclerView) ?: v.findViewById(R.id.choiceENRecyclerView)
                choices.kids().first { (it as TextView).text in setOf("นม", "milk") }.performClick()
            }
        }
        // The activity closes itself after the last exercise.
        waitUntil { advance(500); ex.isFinishing }

        // Food's lesson 1 still shows its counts from before (3 right, 1 wrong).
        val learn = Robolectric.buildActivity(LearnActivity::class.java, Intent().putExtra(ExtraConstants.EXTRA_BOOK.key,
            BooksResponse.Data.Book(book_id = "2", book_name = "Food") as Parcelable)).setup().get()
        waitUntil { learn.findViewById<TextView>(R.id.textRight).text.isNotEmpty() }
        // Right, left and wrong must read 3, 0 and 1, the counts from before the run, so six wrong
        // answers changed nothing on the server.
        assertEquals(listOf("3", "0", "1"), listOf(R.id.textRight, R.id.textLeft, R.id.textWrong).map { learn.findViewById<TextView>(it).text.toString() })
    }
}

/**
 * Children in index order, used for both the revision rows and the choice rows.
 */
private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }
