/*
 * Shows one vocabulary quiz item: the word as the question and four answer choices in a vertical
 * list. The item travels as a Parcelable in the fragment arguments set by newInstance and is read
 * back in onCreateView, where it drives both the question text and the choice list. The choices
 * are shown first without answers. A tap marks the choice, redisplays the list with answers and
 * reports whether the tapped answer was correct to the hosting activity. The activity listener is
 * looked up in onActivityCreated, so it stays null until then.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.setKeyboardAlwaysHidden
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs.Vocab

class ExerciseMeanTHFragment : Fragment() {

    companion object {
        private const val ARG_EXERCISE_TRANSLATE = "ARG_EXERCISE_TRANSLATE"

        /**
         * Putting the item in the arguments bundle lets it survive when the system re-creates the
         * fragment.
         */
        fun newInstance(exerciseMeanTH: Vocab): ExerciseMeanTHFragment {
            val fragment = ExerciseMeanTHFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_EXERCISE_TRANSLATE, exerciseMeanTH)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mView: View
    /**
     * The adapter starts with an empty list; setupChoice supplies the four choices.
     */
    private val adapter = ExerciseChoiceAdapter(ArrayList())
    private var exercise: Vocab? = null
    /**
     * Results are only reported when this is non-null.
     */
    private var callback: VocabStateListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setKeyboardAlwaysHidden()
        mView = inflater.inflate(R.layout.fragment_exercise_mean_th, container, false)
        init()
        return mView
    }

    private fun init() {
        // If the arguments or the key are missing, exercise stays null and no question or choices
        // are shown.
        exercise = arguments?.getParcelable(ARG_EXERCISE_TRANSLATE)
        exercise?.let { data ->
            val text = mView.findViewById<TextView>(R.id.textExerciseQuiz)
            text.text = exercise?.vocabName.toString()
            setupChoice(data)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe cast leaves callback null when the activity does not implement
        // VocabStateListener.
        callback = activity as? VocabStateListener
    }

    private fun setupChoice(exercise: Vocab){
        val layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL, false)
        val choice = ArrayList<ChoiceSelectState>()
        // Each flag comes from equality with choiceCorrect, so every choice equal to it is marked
        // correct.
        choice.add(ChoiceSelectState(exercise.choice1.toString(), isCorrect = exercise.choice1 == exercise.choiceCorrect))
        choice.add(ChoiceSelectState(exercise.choice2.toString(), isCorrect = exercise.choice2 == exercise.choiceCorrect))
        choice.add(ChoiceSelectState(exercise.choice3.toString(), isCorrect = exercise.choice3 == exercise.choiceCorrect))
        choice.add(ChoiceSelectState(exercise.choice4.toString(), isCorrect = exercise.choice4 == exercise.choiceCorrect))

        mView.findViewById<RecyclerView>(R.id.choiceMeanTHRecyclerView).layoutManager = layoutManager
        mView.findViewById<RecyclerView>(R.id.choiceMeanTHRecyclerView).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.choiceMeanTHRecyclerView).adapter = adapter
        adapter.setListener(object : ChoiceSelectListener {
            override fun onChoiceSelected(position: Int, answer: String) {
                // Position indexes the four-item list built above. Redisplaying with
                // showAnswer = true follows the selection.
                choice[position].isSelected = true
                adapter.displayChoice(choice, showAnswer = true)
                // The reported result compares the tapped answer string with choiceCorrect rather
                // than reading the isCorrect flags.
                callback?.onCompleteState(exercise.lessonId.toString(), ExerciseType.TEXT_TO_CHOICE, answer == exercise.choiceCorrect)
            }
        })
        // The first display hides which choice is correct until one is tapped.
        adapter.displayChoice(choice, showAnswer = false)
    }
}
