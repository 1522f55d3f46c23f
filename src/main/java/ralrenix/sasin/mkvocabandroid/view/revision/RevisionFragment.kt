/*
 * Lists revision books and opens a review exercise for the one tapped. onCreateView inflates the
 * layout and wires up the adapter. onActivityCreated then gets the view model, starts the fetch
 * and observes its LiveData. subscribe needs viewModel to be set already, so it must run after
 * that assignment. Tapping a book that is not locked and has a book_id starts ExerciseActivity
 * with a PATTERN_REVIEW model carrying that id.
 */
package ralrenix.sasin.mkvocabandroid.view.revision

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_revision.view.*

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.book.OnBookSelectListener
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity

class RevisionFragment : Fragment() {

    private lateinit var mView: View
    private lateinit var viewModel: RevisionViewModel

    /**
     * Created with the fragment rather than with its view, so when the view is recreated
     * setupRecyclerView attaches the same adapter, with the list it already holds.
     */
    private val adapter = RevisionAdapter(mutableListOf())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_revision, container, false)
        setupRecyclerView()
        return mView
    }

    private fun subscribe() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. An empty list is
        // ignored, so rows already shown stay in place instead of being cleared.
        viewModel.getRevisionBooks().observe(viewLifecycleOwner, Observer {list ->
            if(list.isNotEmpty())
                adapter.updateRevisionList(list)
        })
    }

    private fun setupRecyclerView() {
        adapter.setListener(object : OnBookSelectListener {
            override fun selectedBook(book: BooksResponse.Data.Book) {
                // is_locked is nullable and null counts as unlocked, so only an explicit true
                // blocks the exercise.
                if(book.is_locked != true) {
                    book.book_id?.let { toRevisionExercise(it) }
                }
            }

            override fun quickLearnBook(book: BooksResponse.Data.Book) {
            }
        })
        val manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        mView.revisionRecyclerView.layoutManager = manager
        mView.revisionRecyclerView.setHasFixedSize(true)
        mView.revisionRecyclerView.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(RevisionViewModel::class.java)
        viewModel.executeRevision()
        subscribe()
    }

    private fun toRevisionExercise(bookId: String) {
        val exercisePatternModel = ExercisePatternModel(ExercisePattern.PATTERN_REVIEW, bookId)

        val intentToExercise = Intent(requireContext(), ExerciseActivity::class.java)
        intentToExercise.putExtra(ExtraConstants.EXTRA_EXERCISE_PATTERN.key, exercisePatternModel)
        startActivity(intentToExercise)
    }

    companion object {
        fun newInstance(): RevisionFragment {
            return RevisionFragment()
        }
    }
}
