/*
 * Runs a listening exercise in which TTSPlayCustomView speaks a vocab item and the user types the
 * word they heard. The item comes from the arguments bundle written by newInstance and is read in
 * init during onCreateView. Pressing play while the play checkbox is checked shows the word in the
 * title during a four-second countdown. The check button disables itself and the play control,
 * compares the input with vocabName ignoring case, marks the result, and reports it to the hosting
 * VocabStateListener. showHint records whether the countdown is running, so that it can be
 * cancelled before a new hint starts and when the view is destroyed.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.tts.TTSPlayCustomView
import ralrenix.sasin.mkvocabandroid.component.tts.TTSPlayListener
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.hideKeyboard
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

class ExerciseLearnFragment : Fragment() {
    private var exercise: Vocabs.Vocab? = null
    /**
     * True only between starting a hint countdown and its onFinish; it guards every timer.cancel,
     * since touching the lateinit timer before assignment throws.
     */
    private var showHint = false
    private var callback: VocabStateListener? = null
    private lateinit var mView: View
    /**
     * Assigned only by displayVocab, so it stays uninitialised until the first hint.
     */
    private lateinit var timer: CountDownTimer
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_exercise_learn, container, false)
        init()
        return mView
    }

    private fun init() {
        // With no item in the arguments, the let block is skipped and nothing is spoken or wired.
        exercise = arguments?.getParcelable(ARG_LEARNING)
        exercise?.let {
            val playView = mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView)
            playView.setupContext(requireActivity())
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView)
                .play(if (exercise?.vocabVoice.isNullOrBlank()) exercise?.vocabName.toString() else exercise?.vocabVoice.toString())
            setupEvent(it)
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView)
                .setListener(object :
                TTSPlayListener {
                override fun onClickPause() {}
                override fun onClickPlay() {
                    // Cancels a running hint so that two countdowns never write to the title at
                    // once.
                    if (showHint)
                        timer.cancel()
                    displayVocab(exercise?.vocabName.toString())
                }

            })
        }
    }

    // While playback is on, shows the word in the title with a countdown before reverting to the listening label
    private fun displayVocab(vocab:String){
        // The hint is shown only while the play checkbox is checked; the non-null assertion throws
        // if either view lookup fails.
        if (mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView)?.findViewById<CheckBox>(R.id.playButton)?.isChecked!!){
            // Ticks once a second over four seconds; integer division gives whole seconds left, so
            // 2600 ms left shows "Apple .. 2".
            timer = object : CountDownTimer(4000, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    mView.findViewById<TextView>(R.id.textExerciseTitle).text = "${vocab.capitalize()} .. ${millisUntilFinished/1000}"
                }
                override fun onFinish() {
                    mView.findViewById<TextView>(R.id.textExerciseTitle).text = mView.context.getText(R.string.listening)
                    showHint = false
                }
            }.start()
            showHint = true
        }
    }

    private fun setupEvent(exercise: Vocabs.Vocab) {
        mView.findViewById<TextView>(R.id.textPartOfSpeech).text = exercise.vocabType
        mView.findViewById<TextView>(R.id.textQuestion).text = exercise.vocabMeanTh

        // The click sound follows the user's sound-effect preference.
        mView.findViewById<Button>(R.id.buttonCheck).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
        mView.findViewById<Button>(R.id.buttonCheck).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ExerciseLearnFragment.hideKeyboard()
                // Empty or missing input becomes "", which never equals a non-empty word.
                validateAnswer(
                    mView.findViewById<TextInputEditText>(R.id.editTextAnswer).text?.toString()?.trim() ?: "",
                    exercise.vocabName.toString()
                )
            }
        })
    }

    /**
     * Shows the expected word as the input error and re-enables play so that the word can be heard
     * again; the check button stays disabled.
     */
    private fun answerIsWrong(answer: String) {
        displayError(answer)
        if(mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView) != null &&
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton) != null &&
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton).isEnabled.not()) {
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton).isEnabled = true
        }
        callback?.onCompleteState(exercise?.lessonId.toString(), ExerciseType.LEARNING, false)
    }

    private fun answerIsRight() {
        displayCorrect()
        callback?.onCompleteState(exercise?.lessonId.toString(), ExerciseType.LEARNING, true)
    }

    private fun validateAnswer(input: String, answer: String) {
        // Disabling the button at once limits this fragment to one reported result per view.
        mView.findViewById<Button>(R.id.buttonCheck).isEnabled = false
        if(mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView) != null &&
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton) != null &&
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton).isEnabled) {
            // Play is locked while the result is shown; only a wrong answer unlocks it again.
            mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayCustomView).findViewById<CheckBox>(R.id.playButton).isEnabled = false
        }
        // Case-insensitive comparison, so input "Apple" is accepted for the word "apple".
        if (answer.equals(input, true))
            answerIsRight()
        else
            answerIsWrong(answer)
    }

    private fun displayError(answer: String) {
        mView.findViewById<ImageView>(R.id.imageValidate)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fales))
        // The error text is the correct word itself, so the user sees the intended spelling.
        mView.findViewById<TextInputLayout>(R.id.textInputLayout).error = answer
    }

    private fun displayCorrect() {
        mView.findViewById<ImageView>(R.id.imageValidate)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_correct))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callback = activity as? VocabStateListener
    }

    override fun onDestroyView() {
        // The hint countdown writes to this view, so it ends with it.
        if (showHint)
            timer.cancel()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_LEARNING = "ARG_LEARNING"
        fun newInstance(learning: Vocabs.Vocab) =
            ExerciseLearnFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_LEARNING, learning)
                    }
                }
    }
}
