/*
 * Shows one multiple-choice vocabulary exercise whose prompt is spoken, shown as an image or
 * loaded as a web video, and reports the learner's pick to the hosting activity. newInstance
 * stores the Vocab in the fragment arguments. onCreateView inflates the layout, then init reads
 * the Vocab back, fills the two title rows, reveals the prompt view for the type code and builds
 * four choices. A tap marks the choice, redraws the list with the answer shown and sends the
 * lesson id, an ExerciseType and the result to the listener that onActivityCreated takes from the
 * activity.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_exercise_choice_en.view.*
import ralrenix.sasin.mkvocabandroid.GlideApp
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.setKeyboardAlwaysHidden
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

class ExerciseChoiceENFragment : Fragment() {
    /**
     * Assigned in onCreateView before init runs; every view lookup goes through it, so no private
     * method here may run before inflation.
     */
    private lateinit var mView: View
    /**
     * Stays null when the activity does not implement VocabStateListener; taps are then still
     * shown but never reported.
     */
    private var callback: VocabStateListener? = null
    /**
     * Created empty with the fragment; setupChoice attaches it to the list and gives it the
     * choices.
     */
    private val adapter = ExerciseChoiceAdapter(mutableListOf())
    private var exercise: Vocabs.Vocab? = null

    companion object {
        private const val ARG_EXERCISE_EN = "ARG_EXERCISE_EN"

        /**
         * The key written here is the one init reads back, so the two must stay equal.
         */
        fun newInstance(exerciseEN: Vocabs.Vocab) = ExerciseChoiceENFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_EXERCISE_EN, exerciseEN)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setKeyboardAlwaysHidden()
        mView = inflater.inflate(R.layout.fragment_exercise_choice_en, container, false)
        init()
        return mView
    }

    private fun init() {
        exercise = arguments?.getParcelable(ARG_EXERCISE_EN)
        // With no arguments or no stored Vocab, nothing is filled in and no choices are attached.
        exercise?.let {
            mView.textExerciseTitle.text = it.subjectRow1
            mView.textQuestion.text = it.subjectRow2
            // Question type codes: 2 and 3 voice, 7 image, 9 video
            when (it.type) {
                2, 3 -> {
                    voiceQuestion()
                }
                7 -> {
                    imageQuestion()
                }
                9 -> {
                    videoQuestion()
                }
            }
            // Runs for every type code, including codes the when above does not match, which show
            // no prompt media.
            setupChoice(it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun videoQuestion() {
        mView.webViewQuestion.visibility = View.VISIBLE
        mView.webViewQuestion.visibility = View.VISIBLE
        mView.webViewQuestion.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
            }
        };
        mView.webViewQuestion.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            loadsImagesAutomatically = true
            defaultFontSize = 14
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true
            blockNetworkLoads = false
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            builtInZoomControls = true
            setSupportZoom(true)
            setGeolocationEnabled(false)
            setNeedInitialFocus(false)
        }

        mView.webViewQuestion.loadUrl(exercise?.youtubeLink.toString())
    }

    private fun imageQuestion() {
        mView.imageQuestion.visibility = View.VISIBLE
        // requireContext() throws if the fragment is not attached.
        GlideApp.with(requireContext()).load(exercise?.vocabImage).into(mView.imageQuestion)
    }

    private fun voiceQuestion() {
        mView.ttsPlayCustomView.visibility = View.VISIBLE
        mView.ttsPlayCustomView.setupContext(requireContext())
        // Speaks vocabVoice unless it is null or blank, in which case vocabName is spoken, e.g.
        // vocabVoice "" plays vocabName.
        mView.ttsPlayCustomView.play(if (exercise?.vocabVoice.isNullOrBlank()) exercise?.vocabName.toString() else exercise?.vocabVoice.toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, but the callback is only read when a choice is tapped.
        this.callback = activity as? VocabStateListener
    }

    private fun setupChoice(exercise: Vocabs.Vocab) {
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // A choice counts as correct when it equals choiceCorrect, so if two choices match, both
        // are flagged, and if none match, none are.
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

        mView.choiceENRecyclerView.layoutManager = layoutManager
        mView.choiceENRecyclerView.setHasFixedSize(true)
        mView.choiceENRecyclerView.adapter = adapter
        adapter.setListener(object : ChoiceSelectListener {
            override fun onChoiceSelected(position: Int, answer: String) {
                // choiceList is captured by this listener, so flags set by earlier taps stay set
                // when the list is redrawn.
                choiceList[position].isSelected = true
                adapter.displayChoice(choiceList, showAnswer = true)
                // Sends lessonId as text, the type mapped below (9 and any code other than 2, 3 or
                // 7 become VIDEO_TO_CHOICE) and whether the tapped text equals choiceCorrect; this
                // runs for each selection the adapter delivers.
                callback?.onCompleteState(
                    exercise.lessonId.toString(),
                    when (exercise.type) {
                        2 -> ExerciseType.VOICE_TO_CHOICE_EN
                        3 -> ExerciseType.VOICE_TO_CHOICE_TH
                        7 -> ExerciseType.IMAGE_TO_CHOICE
                        else -> ExerciseType.VIDEO_TO_CHOICE
                    },
                    answer == exercise.choiceCorrect
                )
            }
        })
        // First display hides which choice is correct; only a tap redraws with showAnswer = true.
        adapter.displayChoice(choiceList, showAnswer = false)
    }
}
