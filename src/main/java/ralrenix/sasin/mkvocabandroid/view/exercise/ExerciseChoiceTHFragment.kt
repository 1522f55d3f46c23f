/*
 * Shows a multiple-choice exercise whose prompt is always spoken, whatever the Vocab's type code,
 * and reports the learner's pick to the hosting activity. newInstance puts the Vocab in the
 * arguments, onCreateView inflates the layout and init reads it back, starts speech and builds
 * four choices. A tap marks the choice, redraws with the answer shown and passes the result to the
 * activity's VocabStateListener.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_exercise_choice_th.view.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.setKeyboardAlwaysHidden
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

class ExerciseChoiceTHFragment : Fragment() {
    /**
     * Set before init so the speech view and the list can be looked up through it.
     */
    private lateinit var mView: View
    /**
     * Null when the activity does not implement VocabStateListener; taps are then not reported.
     */
    private var callback: VocabStateListener? = null
    private val adapter = ExerciseChoiceAdapter(mutableListOf())
    private var exercise: Vocabs.Vocab? = null

    companion object {
        private const val ARG_EXERCISE_TH = "ARG_EXERCISE_TH"

        /**
         * Stored under the same key init reads.
         */
        fun newInstance(exerciseTH: Vocabs.Vocab) = ExerciseChoiceTHFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_EXERCISE_TH, exerciseTH)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setKeyboardAlwaysHidden()
        mView = inflater.inflate(R.layout.fragment_exercise_choice_th, container, false)
        init()
        return mView
    }

    private fun init() {
        exercise = arguments?.getParcelable(ARG_EXERCISE_TH)
        // Without a stored Vocab, no speech plays and no choices appear.
        exercise?.let {
            mView.ttsPlayCustomView.setupContext(requireActivity())
            // Plays vocabVoice, or vocabName when vocabVoice is null or blank.
            mView.ttsPlayCustomView.play(if (exercise?.vocabVoice.isNullOrBlank()) exercise?.vocabName.toString() else exercise?.vocabVoice.toString())
            setupChoice(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.callback = activity as? VocabStateListener
    }

    private fun setupChoice(exercise: Vocabs.Vocab) {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Each choice is correct when it equals choiceCorrect; duplicates of the correct text are
        // all flagged.
        val choiceList = mutableListOf(
            ChoiceSelectState(
                content = exercise.choice1.toString(),
                isCorrect = exercise.choice1 == exercise.choiceCorrect
            ),
            ChoiceSelectState(
                content = exercise.choice2.toString(),
                isCorrect = exercise.choice2 == exercise.choiceCorrect
            ),
            ChoiceSelectState(
                content = exercise.choice3.toString(),
                isCorrect = exercise.choice3 == exercise.choiceCorrect
            ),
            ChoiceSelectState(
                content = exercise.choice4.toString(),
                isCorrect = exercise.choice4 == exercise.choiceCorrect
            )
        )

        mView.choiceTHRecyclerView.layoutManager = layoutManager
        mView.choiceTHRecyclerView.setHasFixedSize(true)
        mView.choiceTHRecyclerView.adapter = adapter
        adapter.setListener(object : ChoiceSelectListener {
            override fun onChoiceSelected(position: Int, answer: String) {
                // Earlier taps stay flagged because the listener keeps this same list.
                choiceList[position].isSelected = true
                adapter.displayChoice(choiceList, showAnswer = true)
                // Always reports VOICE_TO_CHOICE_TH, and correctness by comparing the tapped text
                // with choiceCorrect.
                callback?.onCompleteState(
                    exercise.lessonId.toString(),
                    ExerciseType.VOICE_TO_CHOICE_TH,
                    answer == exercise.choiceCorrect
                )
            }
        })
        // Initial display keeps the answer hidden until a tap.
        adapter.displayChoice(choiceList, showAnswer = false)
    }
}
