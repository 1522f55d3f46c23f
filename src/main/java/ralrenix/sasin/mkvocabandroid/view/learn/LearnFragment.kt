/*
 * Shows a book's lessons as a cover-flow pager with a linked seek bar, per-lesson right/left/wrong
 * counters, overall progress and an optional help document. The book, a last-lesson id and a bonus
 * flag arrive as arguments. onActivityCreated asks LearnViewModel for the lessons and observes its
 * LiveData. Each emission fills the progress views, tags every lesson with the bonus flag and
 * rebuilds the pager; in quick-learn mode it then jumps to the first open lesson and starts
 * ExerciseActivity, or closes the host activity. The pager and seek bar share currentPosition,
 * which picks the lesson whose counters are shown.
 */
package ralrenix.sasin.mkvocabandroid.view.learn

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.CoverFlowPageTransformer
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.lesson.Lesson
import ralrenix.sasin.mkvocabandroid.model.lesson.LessonData
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity

class LearnFragment : Fragment() {

    companion object {
        private const val ARG_BOOK_ID = "ARG_BOOK_ID"
        private const val ARG_LAST_LESSON_ID = "ARG_LAST_LESSON_ID"
        private const val ARG_IS_BONUS = "ARG_IS_BONUS"
        /**
         * The book is stored as a Parcelable and read back in onActivityCreated along with the
         * lesson id and bonus flag.
         */
        fun newInstance(book: BooksResponse.Data.Book, lessonId: String, isBonus: Boolean) =
            LearnFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_BOOK_ID, book)
                    putString(ARG_LAST_LESSON_ID, lessonId)
                    putBoolean(ARG_IS_BONUS, isBonus)
                }
            }
    }

    private lateinit var mView: View
    private lateinit var viewModel: LearnViewModel
    private lateinit var adapter: LearnPagerAdapter
    private var lessons: List<Lesson> = ArrayList()
    private var book: BooksResponse.Data.Book? = BooksResponse.Data.Book()
    /**
     * Reassigned from the arguments in onActivityCreated, which is the value the rest of the
     * fragment works with.
     */
    private var lastLessonId: String? = arguments?.getString(ARG_LAST_LESSON_ID)
    private var lastLessonPosition: Int? = null
    private var isReadyForQuickLearn: Boolean? = null
    /**
     * Index of the selected pager page, starting at 0; used to index both the lessons list and the
     * LiveData lessons.
     */
    private var currentPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_learn, container, false)
        // On this first call lessons is still empty, so nothing is written; later calls come from
        // page selection.
        updateLessons()
        initToolbar()
        return mView
    }

    private fun initToolbar() {
        mView.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_learn)
        mView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        mView.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_help -> {
                    openPDF()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The help item is made visible only after handleHelpMenu has stored a URL that URLUtil
     * accepts, so urlPDF is set by the time this runs from the menu.
     */
    private fun openPDF() {
        val pdfIntent = Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.urlPDF))
        startActivity(pdfIntent)
    }

    private fun quickLearn() {
        // Quick learn is on only when the last-lesson argument is exactly "1"; a null argument
        // turns it off.
        isReadyForQuickLearn = arguments?.getString(ARG_LAST_LESSON_ID) == "1"
    }

    /**
     * Returns -1 when every lesson has round_learned true or null, since only an explicit false
     * matches.
     */
    private fun letsLearnIndex(lessons: List<Lesson>): Int {
        return lessons.indexOfFirst { it.round_learned == false }.apply {
            Log.d(this@LearnFragment.javaClass.simpleName, "lesson: $this")
        }
    }

    /**
     * First index whose left count is above zero, e.g. left values [0, null, 3] give 2; null when
     * none qualify.
     */
    private fun getLeftLesson(lessons: List<Lesson>): Int? {
        lessons.forEachIndexed { index, lesson ->
            val left = lesson.left
            if (left != null && left > 0) {
                return index
            }
        }
        return null
    }

    private fun toExerciseActivity(bookId: String, lessonId: String) {
        val exercisePattern = ExercisePatternModel(ExercisePattern.PATTERN_LEARN, bookId, lessonId)
        val intent = Intent(requireContext(), ExerciseActivity::class.java)
        intent.putExtra(ExtraConstants.EXTRA_EXERCISE_PATTERN.key, exercisePattern)
        requireContext().startActivity(intent)
    }

    private fun initPager(lessons: List<Lesson>, bookId: String) {
        Log.d(javaClass.simpleName, "letsLearnIndex: ${letsLearnIndex(lessons)}")
        Log.d(javaClass.simpleName, "getLeftLesson: ${getLeftLesson(lessons)}")
        adapter = LearnPagerAdapter(requireFragmentManager(), lessons, bookId)
        mView.findViewById<ViewPager>(R.id.lessonViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the seek bar on the same index as the swiped page, then refreshes the counters
            // for that lesson.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                mView.findViewById<SeekBar>(R.id.seekBarLesson).progress = currentPosition
                updateLessons()
            }
        })
        mView.findViewById<ViewPager>(R.id.lessonViewPager).apply {
            setPageTransformer(true, CoverFlowPageTransformer(true))
            offscreenPageLimit = 3
            clipChildren = false
            pageMargin = 20
            setAdapter(this@LearnFragment.adapter)
        }
        mView.findViewById<SeekBar>(R.id.seekBarLesson).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Starts at the pager's current page and follows every progress change, including ones
            // set in code from onPageSelected.
            var mProgress = mView.findViewById<ViewPager>(R.id.lessonViewPager).currentItem
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The page changes only when the user lifts the finger, not on every drag step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mView.findViewById<ViewPager>(R.id.lessonViewPager).currentItem = mProgress
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must exist before subscribe and openPDF use it; mView already exists
        // because onCreateView ran first.
        viewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        lastLessonId = arguments?.getString(ARG_LAST_LESSON_ID)
        quickLearn()
        book = arguments?.getParcelable(ARG_BOOK_ID)
        // With no book argument, no lessons are requested and no observer is attached.
        book?.let { book ->
            viewModel.getLessons(book.book_id.toString())
            mView.findViewById<TextView>(R.id.textViewBookName).text = book.book_name
            subscribe(book.book_id.toString())
        }
    }

    private fun subscribe(bookId: String) {
        viewModel.lessons().observe(this, Observer { data ->
            setView(data)
            // Each emission copies every lesson with the bonus flag from the arguments and
            // rebuilds the adapter and pager with the copies.
            data.lessons?.map { lessonData ->
                lessonData.copy(isBonus = arguments?.getBoolean(ARG_IS_BONUS))
            }?.toMutableList()?.also { lessons ->
                initPager(lessons, bookId)
                this.lessons = lessons
                if (isReadyForQuickLearn == true) setLastLessonId(lessons, bookId)
                // Max is size minus one so seek bar values map one to one onto pager indices, e.g.
                // 5 lessons give 0 to 4.
                mView.findViewById<SeekBar>(R.id.seekBarLesson).max = lessons.size - 1
                mView.findViewById<SeekBar>(R.id.seekBarLesson).progress = currentPosition
            }
        })
    }

    private fun setLastLessonId(lessons: List<Lesson>, bookId: String) {
        // Picks the first lesson that is explicitly not learned and explicitly unlocked; null
        // values for either field are skipped.
        lastLessonId = lessons.find { lesson -> lesson.round_learned == false && lesson.lock == false }?.lesson_group_id
        lastLessonPosition = if (!lastLessonId.isNullOrBlank()) {
            lessons.indexOfFirst { it.lesson_group_id == lastLessonId }
        } else {
            null
        }
        // With no matching lesson, or a blank group id, this block is skipped and the host
        // activity is finished.
        lastLessonPosition?.also { position ->
            mView.findViewById<ViewPager>(R.id.lessonViewPager).setCurrentItem(position, false)
            lastLessonId?.also { lessonId ->
                toExerciseActivity(bookId, lessonId)
                // Returns from setLastLessonId itself, since also is inline, so the activity stays
                // open after the exercise starts.
                return
            }
        }
        requireActivity().finish()
    }

    @SuppressLint("SetTextI18n")
    private fun setView(lessonData: LessonData?) {
        lessonData?.also { data ->
            val progress = data.progress ?: 0.0
            // Progress is treated as a percentage; 42.7 shows "42%" because toInt truncates, and
            // the bar below gets 0.427.
            mView.findViewById<TextView>(R.id.textProgressPercentage).text = "${progress.toInt()}%"
            mView.findViewById<RoundCornerProgressBar>(R.id.progressBarLearn).progress = (data.progress?.toFloat() ?: 0F) / 100
            // Skipped when currentPosition is past the end of the list, leaving the previous
            // counters shown.
            data.lessons?.getOrNull(currentPosition)?.also { lesson ->
                mView.findViewById<TextView>(R.id.textRight).text = lesson.right.toString()
                mView.findViewById<TextView>(R.id.textLeft).text = lesson.left.toString()
                mView.findViewById<TextView>(R.id.textWrong).text = lesson.wrong.toString()
            }
            handleHelpMenu(data.filePDF)
        }
    }

    private fun handleHelpMenu(filePDF: String?) {
        // The help item is only ever shown here; a later null or invalid URL leaves it as it was.
        if (filePDF != null && URLUtil.isValidUrl(filePDF)) {
            viewModel.urlPDF = filePDF
            mView.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_help).setVisible(true)
        }
    }

    private fun updateLessons() {
        // lessons[currentPosition] assumes the pager index is within the list built in subscribe.
        if (lessons.isNotEmpty()) {
            val lesson = lessons[currentPosition]
            mView.findViewById<TextView>(R.id.textRight).text = lesson.right.toString()
            mView.findViewById<TextView>(R.id.textLeft).text = lesson.left.toString()
            mView.findViewById<TextView>(R.id.textWrong).text = lesson.wrong.toString()
        }
    }
}
