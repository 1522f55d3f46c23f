/*
 * Runs a spelling exercise. It shows a word as text (type 5) or an image (type 10), lays out the
 * word's letters shuffled in a seven-column grid, and appends each tapped letter to an answer
 * field. Once the answer is as long as the trimmed correct word, the text watcher checks it
 * without regard to case. A match shows a correct mark and reports success to the host activity. A
 * mismatch opens a WrongAnswerDialog, whose onFinish callback reports failure instead.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.AutoFitRecyclerView
import ralrenix.sasin.mkvocabandroid.component.WrongAnswerDialog
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.setKeyboardAlwaysHidden
import ralrenix.sasin.mkvocabandroid.extention.subStringToListOfCharWithUpperCase
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

class ExerciseCollectFragment : Fragment(),
    WrongAnswerDialog.OnCompleteDialog {

    private lateinit var mView: View
    private var exercise: Vocabs.Vocab? = null
    private val adapter = AlphabetAdapter(ArrayList())
    /**
     * Stays null until onActivityCreated, and stays null if the activity does not implement
     * VocabStateListener; results are then dropped by the safe calls.
     */
    private var callback: VocabStateListener? = null

    companion object {
        private const val ARGS_COLLECT_WORD = "ARG_COLLECT_WORD"
        /**
         * The vocab travels as a Parcelable under ARGS_COLLECT_WORD, and init reads it back under
         * the same key.
         */
        fun newInstance(exercise: Vocabs.Vocab): ExerciseCollectFragment {
            val fragment = ExerciseCollectFragment()
            val args = Bundle()
            args.putParcelable(ARGS_COLLECT_WORD, exercise)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_exercise_collect, container, false)
        setKeyboardAlwaysHidden()
        // init must run after mView is assigned, because every step of it looks up views through
        // mView.
        init()
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callback = activity as? VocabStateListener
    }

    private fun init() {
        // The exercise must be set before refreshInput, which builds the grid from its choice.
        exercise = arguments?.getParcelable(ARGS_COLLECT_WORD)
        refreshInput()
        // Any type other than 5 or 10 shows neither a text nor an image prompt.
        when (exercise?.type) {
            5 -> textQuestion()
            10 -> imageQuestion()
        }
        // maxEms doubles as the cap on typed characters in onSelectingLetter; " cat " trims to a
        // limit of 3. If exercise or choiceCorrect is null, the !! throws.
        mView.findViewById<TextInputEditText>(R.id.editTextAnswer).maxEms =
            exercise?.choiceCorrect?.trim()?.length!!
        mView.findViewById<TextInputLayout>(R.id.textInputLayout).counterMaxLength =
            exercise?.choiceCorrect?.trim()?.length!!
        mView.findViewById<Button>(R.id.buttonClearInput).isSoundEffectsEnabled =
            SharedPreferences.isSoundEffectTurnOn()
        mView.findViewById<Button>(R.id.buttonClearInput).setOnClickListener {
            refreshInput()
        }
        mView.findViewById<TextInputEditText>(R.id.editTextAnswer).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // With the correct word "Cat", tapping C, A and T brings the length to 3, which
            // matches, so the answer is checked; shorter input does nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val answerLength = mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text.toString().length
                val wordCorrectLength = exercise?.choiceCorrect?.trim()?.length
                if (wordCorrectLength != null && answerLength == wordCorrectLength) {
                    // The clear button is disabled before checking, so a finished answer cannot be
                    // reset while it is being judged.
                    mView.findViewById<Button>(R.id.buttonClearInput).isEnabled = false
                    if (validateAnswer(mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text.toString())) {
                        displayCorrect()
                        callback?.onCompleteState(
                            exercise?.lessonId.toString(),
                            if (exercise?.type == 5) {
                                ExerciseType.TEXT_TO_SPELL
                            } else {
                                ExerciseType.IMAGE_TO_SPELL
                            },
                            true
                        )
                    } else {
                        displayError(mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text.toString())
                    }
                }
            }
        })
    }

    private fun imageQuestion() {
        mView.findViewById<ImageView>(R.id.imageExerciseQuiz).visibility = View.VISIBLE
        GlideApp.with(requireContext())
            .load(exercise?.vocabImage)
            .into(mView.findViewById<ImageView>(R.id.imageExerciseQuiz))
    }

    private fun textQuestion() {
        mView.findViewById<TextView>(R.id.textExerciseQuiz).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.textExerciseQuiz).text = exercise?.choiceCorrect
    }

    private fun displayCorrect() {
        mView.findViewById<ImageView>(R.id.imageValidate).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.imageValidate)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_correct))
    }

    private fun displayError(answer: String) {
        val dialog = WrongAnswerDialog.Builder()
            .correctAnswer(answer, exercise?.choiceCorrect.toString())
            .builder()
        // The target fragment lets the dialog reach this fragment's OnCompleteDialog callbacks,
        // such as onFinish.
        dialog.setTargetFragment(this, 0)
        // The dialog cannot be cancelled, so it is left only through its own actions, which lead
        // to onFinish.
        dialog.isCancelable = false
        dialog.show(requireFragmentManager(), "WrongAnswerDialog")
        mView.findViewById<ImageView>(R.id.imageValidate).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.textNotifyAnswer).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.imageValidate)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fales))
    }

    /**
     * Reports failure for the same lesson and exercise type as the success path, with false in
     * place of true.
     */
    override fun onFinish() {
        callback?.onCompleteState(
            exercise?.lessonId.toString(),
            if (exercise?.type == 5) {
                ExerciseType.TEXT_TO_SPELL
            } else {
                ExerciseType.IMAGE_TO_SPELL
            },
            false
        )
    }

    override fun onTryAgainClicked() {
    }

    private fun validateAnswer(answer: String): Boolean {
        // Letter selection is blocked as a side effect of checking, so no taps are taken after the
        // answer is full.
        adapter.setBlockSelect(true)
        // Only the correct word is trimmed, and case is ignored, so "Cat" matches "cat". A null
        // choiceCorrect compares as null against a non-null answer and gives false.
        return exercise?.choiceCorrect?.trim().equals(answer, true)
    }

    private fun refreshInput() {
        // The choice is split into upper-case letter strings and shuffled again on every refresh.
        // If choice is null, the grid is skipped, but the input is still cleared.
        exercise?.choice?.subStringToListOfCharWithUpperCase()?.shuffled()?.toMutableList()
            ?.let { setupGridCollect(it) }
        // Clearing the text fires onTextChanged with length 0, which matches the correct length
        // only when that word is empty.
        mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text?.clear()
        adapter.setBlockSelect(false)
        mView.findViewById<ImageView>(R.id.imageValidate).visibility = View.GONE
        mView.findViewById<TextView>(R.id.textNotifyAnswer).visibility = View.GONE
    }

    private fun setupGridCollect(alphabets: MutableList<String>) {
        // The same adapter and a new seven-column layout manager are set again on each refresh.
        mView.findViewById<AutoFitRecyclerView>(R.id.gridLetterRecycler).adapter = adapter
        mView.findViewById<AutoFitRecyclerView>(R.id.gridLetterRecycler).layoutManager =
            GridLayoutManager(requireContext(), 7)
        adapter.setListener(object : SetOnSelectedAlphabet {
            override fun onSelectingLetter(letter: String) {
                val inputLength = mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text.toString().length
                // Taps beyond the correct word's length are ignored, so the field never grows past
                // the length that triggers checking.
                if (inputLength < mView.findViewById<TextInputEditText>(R.id.editTextAnswer).maxEms) {
                    mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text?.append(letter)
                }
            }
        })
        adapter.addAllAlphabet(transformToChoice(alphabets))

    }

    /**
     * Each letter becomes its own ChoiceSelectState in shuffled order, so repeated letters appear
     * as separate tiles.
     */
    private fun transformToChoice(alphabets: List<String>): MutableList<ChoiceSelectState> {
        val transform: MutableList<ChoiceSelectState> = mutableListOf()
        for (i in alphabets) {
            transform.add(ChoiceSelectState(i))
        }
        return transform
    }
}
