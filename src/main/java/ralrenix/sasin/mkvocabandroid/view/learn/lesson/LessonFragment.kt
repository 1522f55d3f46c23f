/*
 * Shows one lesson's header, date, counts, bonus tag and vocabulary, using the Lesson and book id
 * that newInstance puts in the arguments. onCreateView inflates the layout and then calls init,
 * which reads the arguments and fills the views. An unlocked lesson gets a vocabulary dialog and a
 * learn button that opens ExerciseActivity with the learn pattern. A locked lesson shows a
 * placeholder and a disabled button.
 */
package ralrenix.sasin.mkvocabandroid.view.learn.lesson

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.extention.changeDateFormatToDefault
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel
import ralrenix.sasin.mkvocabandroid.model.lesson.Lesson
import ralrenix.sasin.mkvocabandroid.view.exercise.ExerciseActivity

class LessonFragment : Fragment() {

    companion object {
        private const val ARG_LESSON: String = "ARG_LESSON"
        private const val ARG_BOOK_ID = "ARG_BOOK_ID"
        /**
         * Passing the values through arguments, not fields, lets the framework restore them when
         * it recreates the fragment.
         */
        fun newInstance(lesson: Lesson, bookId: String): LessonFragment {
            return LessonFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_LESSON, lesson)
                    putString(ARG_BOOK_ID, bookId)
                }
            }
        }
    }

    private lateinit var mView: View
    private lateinit var viewModel: LessonViewModel

    private var lesson: Lesson? = null
    private var bookId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_lesson, container, false)
        // init reads views through mView, so it must run after mView is assigned.
        init()
        return mView
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        lesson = arguments?.getParcelable(ARG_LESSON)
        Log.d(javaClass.simpleName, "lesson: $lesson")
        // Calling toString on a null String? gives the text "null", so a missing argument becomes
        // "null" rather than an empty string.
        bookId = arguments?.getString(ARG_BOOK_ID).toString()

        // This local copy of the mutable property allows the smart cast to non-null below.
        val lesson = lesson
        if (lesson != null) {
            mView.findViewById<TextView>(R.id.textHeaderLesson).text =
                "Lesson ${lesson.lesson_at}"
            mView.findViewById<TextView>(R.id.textSubHeaderLesson).text =
                "Date: ${lesson.lesson_learning_date?.changeDateFormatToDefault()}"
            mView.findViewById<TextView>(R.id.textVocabQuantity).text =
                lesson.count_vocab.toString()
            mView.findViewById<TextView>(R.id.textExerciseQuantity).text =
                lesson.count_exercise.toString()

            // Both null and false hide the bonus tag.
            mView.findViewById<TextView>(R.id.tagBonus).visibility =
                if (lesson.isBonus == true) View.VISIBLE else View.GONE

            // Only an explicit false unlocks the lesson; a null lock falls to the locked branch.
            if (lesson.lock == false) {

                // The listeners read the current lesson field when clicked
                mView.findViewById<TextView>(R.id.textSeeMore).setOnClickListener {
                    // If vocabs is null, the click does nothing.
                    this@LessonFragment.lesson?.vocabs?.let { displayVocabListDialog(it) }
                }

                // The words are joined with spaced en dashes, so ["a","b"] shows "a – b". Null
                // vocabs leaves the text null.
                mView.findViewById<TextView>(R.id.textVocabList).text =
                    lesson.vocabs?.joinToString(" \u2013 ")

                mView.findViewById<Button>(R.id.buttonLearn).apply {
                    isEnabled = true
                    // Only an explicit false shows "let's learn"; true or null shows "revision".
                    text = if (lesson.round_learned != null && lesson.round_learned == false) {
                        requireContext().resources.getString(R.string.let_s_learn)
                    } else {
                        requireContext().resources.getString(R.string.revision)
                    }
                    // Button click sounds follow the saved preference.
                    isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
                }
                mView.findViewById<Button>(R.id.buttonLearn).setOnClickListener {
                    // A null lesson_group_id becomes the text "null". The group id is passed as
                    // the exercise's lesson id.
                    toExerciseActivity(bookId, this@LessonFragment.lesson?.lesson_group_id.toString())
                }

            } else {
                mView.findViewById<TextView>(R.id.textVocabList).text = "\u2013"
                mView.findViewById<Button>(R.id.buttonLearn).apply {
                    isEnabled = false
                    text = "Locked"
                }

            }

        }
    }

    private fun displayVocabListDialog(vocabs: List<String>) {
        // The dialog cannot be cancelled, so only the dismiss button closes it. It lists the words
        // separated by commas.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.vocab_list)
            .setMessage(vocabs.joinToString(", "))
            .setPositiveButton(getString(R.string.dismiss)) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    private fun toExerciseActivity(bookId: String, lessonId: String) {
        val model = ExercisePatternModel(
            ExercisePattern.PATTERN_LEARN,
            bookId,
            lessonId
        )
        val intent = Intent(requireContext(), ExerciseActivity::class.java).apply {
            putExtra(ExtraConstants.EXTRA_EXERCISE_PATTERN.key, model)
        }
        requireContext().startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this)
            .get(LessonViewModel::class.java)

    }

}
