/*
 * Shows one vocab item as a typed-answer question and reports whether the answer matches.
 * newInstance stores the item in the arguments bundle, onCreate reads it back, and onCreateView
 * inflates the layout and fills the title, question, image and start word from it. The check
 * button compares the trimmed input with choiceCorrect, ignoring case, and sends the result to the
 * hosting activity through VocabStateListener. That listener is picked up in onActivityCreated,
 * and if the activity does not implement it, a check reports nothing.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText

import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

/**
 * Bundle key shared by newInstance (writer) and onCreate (reader).
 */
private const val ARG_VOCAB = "ARG_VOCAB"

class ExerciseFreeTextFragment : Fragment() {

    private lateinit var mView: View
    private var exercise: Vocabs.Vocab? = null
    /**
     * Null when the activity is not a VocabStateListener; every report goes through a safe call.
     */
    private var callback: VocabStateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Runs before onCreateView, so init sees the item; without arguments every field shown
            // stays null.
            exercise = it.getParcelable(ARG_VOCAB)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callback = activity as? VocabStateListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_exercise_free_text, container, false)
        init()
        return mView
    }

    private fun init() {
        mView.findViewById<TextView>(R.id.textExerciseTitle).text = exercise?.subjectRow1
        mView.findViewById<TextView>(R.id.textQuestion).text = exercise?.subjectRow2
        // The image path is parsed as a Uri and loaded asynchronously into the question image.
        GlideApp.with(requireContext())
            .load(Uri.parse(exercise?.vocabImage))
            .into(mView.findViewById<ImageView>(R.id.imageQuestion))
        mView.findViewById<TextView>(R.id.startText).text = exercise?.startWord

        // The button is not disabled after a press, so each press reports another result.
        mView.findViewById<Button>(R.id.buttonCheck).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback?.onCompleteState(
                    exercise?.lessonId.toString(),
                    ExerciseType.IMAGE_TO_TEXT,
                    mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text?.trim().toString().equals(
                        exercise?.choiceCorrect, true))
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(vocab: Vocabs.Vocab) =
            ExerciseFreeTextFragment()
                .apply {
                    // Passing data through arguments lets the fragment be recreated with the same
                    // item.
                    arguments = Bundle().apply {
                        putParcelable(ARG_VOCAB, vocab)
                    }
                }
    }
}
