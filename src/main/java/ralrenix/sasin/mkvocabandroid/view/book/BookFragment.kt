/*
 * Shows two vertical lists of books, learning books and bonus books, taken from a
 * BooksResponse.Data parcel in the fragment arguments. onCreateView inflates the layout and calls
 * init, which reads the parcel and hands both lists to setupRecyclerView. That method fills each
 * adapter and attaches a listener that opens LearnActivity with the book. The two listeners differ
 * only in the bonus flag they send. The adapters are fields created with the fragment and are
 * refilled each time the view is built.
 */
package ralrenix.sasin.mkvocabandroid.view.book

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.learn.LearnActivity

class BookFragment : Fragment() {

    companion object {
        private const val ARGS_BOOKS = "ARGS_BOOKS"

        /**
         * init reads the ARGS_BOOKS argument, so a fragment built without this method shows no
         * books.
         */
        fun newInstance(books: BooksResponse.Data): BookFragment {
            Log.d(this.javaClass.simpleName, "$books")
            val fragment = BookFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARGS_BOOKS, books)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mView: View
    /**
     * Each adapter owns its own empty mutable list, which updateBookList later replaces.
     */
    private val adapter = BookAdapter(mutableListOf())
    private val bonusAdapter = BookAdapter(mutableListOf())
    private lateinit var viewModel: BookViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mView must be assigned before init, because setupRecyclerView looks up both
        // RecyclerViews through it.
        mView = inflater.inflate(R.layout.fragment_book, container, false)
        init()
        return mView
    }

    private fun init() {
        // Missing arguments or a missing key give null data, so both lists are null and the
        // adapters keep their current contents.
        val data = arguments?.getParcelable<BooksResponse.Data>(ARGS_BOOKS)
        val bookList = data?.learns
        val bonusList = data?.bonuses
        Log.d(this.javaClass.simpleName, "BookData: $data, learn: $bookList, bonus: $bonusList")
        setupRecyclerView(bookList, bonusList)
    }

    private fun setupRecyclerView(
        bookList: List<BooksResponse.Data.Book>?,
        bonusList: List<BooksResponse.Data.Book>?
    ) {
        val bookManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val bonusManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        mView.findViewById<RecyclerView>(R.id.bookRecyclerView).layoutManager = bookManager
        mView.findViewById<RecyclerView>(R.id.bookRecyclerView).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.bonusRecyclerView).layoutManager = bonusManager
        mView.findViewById<RecyclerView>(R.id.bonusRecyclerView).setHasFixedSize(true)

        // Only a non-null list replaces an adapter's contents; an empty list clears it.
        bookList?.let {
            adapter.updateBookList(it)
        }

        bonusList?.let {
            bonusAdapter.updateBookList(it)
        }

        // Tapping a learning book opens LearnActivity with the bonus flag false.
        val callback = object : OnBookSelectListener {
            override fun selectedBook(book: BooksResponse.Data.Book) {
                toLessonInBook(book)
            }

            override fun quickLearnBook(book: BooksResponse.Data.Book) {
                // Quick learn goes ahead only for a book that is explicitly unlocked and has a
                // last lesson id. It always passes "1" as the quick lesson id.
                if (book.is_locked == false && book.last_lesson_id != null) {
                    toQuickLearnExercise(book, "1", false)
                }
            }
        }

        // Same behaviour as the learning callback, except that isBonus is true, which
        // LearnActivity receives as EXTRA_IS_BONUS_BOOK.
        val bonusCallback = object : OnBookSelectListener {
            override fun selectedBook(book: BooksResponse.Data.Book) {
                toLessonInBook(book, isBonus = true)
            }

            override fun quickLearnBook(book: BooksResponse.Data.Book) {
                if (book.is_locked == false && book.last_lesson_id != null) {
                    toQuickLearnExercise(book, "1", isBonus = true)
                }
            }
        }
        adapter.setListener(callback)
        bonusAdapter.setListener(bonusCallback)
        mView.findViewById<RecyclerView>(R.id.bookRecyclerView).adapter = adapter
        mView.findViewById<RecyclerView>(R.id.bonusRecyclerView).adapter = bonusAdapter
    }

    private fun toLessonInBook(book: BooksResponse.Data.Book, isBonus: Boolean = false) {
        val intent = Intent(requireContext(), LearnActivity::class.java)
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(ExtraConstants.EXTRA_BOOK.key, book as Parcelable)
        intent.putExtra(ExtraConstants.EXTRA_IS_BONUS_BOOK.key, isBonus)
        startActivity(intent)
    }

    /**
     * Builds the same intent as toLessonInBook and adds EXTRA_QUICK_LESSON_ID.
     */
    private fun toQuickLearnExercise(
        book: BooksResponse.Data.Book,
        lastLessonId: String,
        isBonus: Boolean
    ) {
        val intent = Intent(requireContext(), LearnActivity::class.java)
        intent.putExtra(ExtraConstants.EXTRA_BOOK.key, book as Parcelable)
        intent.putExtra(ExtraConstants.EXTRA_QUICK_LESSON_ID.key, lastLessonId)
        intent.putExtra(ExtraConstants.EXTRA_IS_BONUS_BOOK.key, isBonus)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The BookViewModel is scoped to this fragment and obtained after the activity exists.
        viewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)
    }
}
