/*
 * Runs the learning screen: it reads a book, an optional quick lesson id and a bonus flag from the
 * launching intent, then shows a LearnFragment built from them in R.id.container. If the intent
 * carries no book, no fragment is shown.
 */
package ralrenix.sasin.mkvocabandroid.view.learn

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class LearnActivity : AppCompatActivity() {

    private var book: BooksResponse.Data.Book? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn)

        book = intent.getParcelableExtra(ExtraConstants.EXTRA_BOOK.key)

        setStatusBarColor(getColorCompat(android.R.color.transparent))

        val quickLessonId = intent.getStringExtra(ExtraConstants.EXTRA_QUICK_LESSON_ID.key)
        // A missing extra counts as a regular, non-bonus book.
        val isBonus = intent.getBooleanExtra(ExtraConstants.EXTRA_IS_BONUS_BOOK.key, false)

        book?.let {
            init(it, quickLessonId, isBonus)
        }
    }

    private fun init(book: BooksResponse.Data.Book, quickLessonId: String?, isBonus: Boolean) {
        // A null id means no quick lesson was passed, so the fragment is given the string "0"
        // instead.
        if (quickLessonId != null) {
            refreshFragment(book, quickLessonId, isBonus)
        } else {
            replaceFragmentNow(R.id.container,
                LearnFragment.newInstance(book, "0", isBonus))

        }
    }

    /**
     * Both branches of init build the same kind of fragment; only the lesson id passed to it
     * differs.
     */
    private fun refreshFragment(book: BooksResponse.Data.Book, quickLessonId: String, isBonus: Boolean) {
        replaceFragmentNow(R.id.container,
            LearnFragment.newInstance(book, quickLessonId, isBonus))
    }
}
