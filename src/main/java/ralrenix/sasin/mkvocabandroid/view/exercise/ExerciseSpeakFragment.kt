/*
 * Runs one speaking exercise: it shows a vocabulary prompt as spoken audio, text or a web page,
 * records the learner's reply with the platform speech recogniser, and checks whether the first
 * recognised phrase matches the expected choice. The vocab arrives through the arguments bundle in
 * onCreate. The view and the recogniser listener are set up in onCreateView through init, and the
 * host activity is picked up as the result listener in onActivityCreated. A wrong reply opens a
 * dialog whose callbacks lead back here, either reporting failure through sendAnswer or using up
 * the single extra chance.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.util.Locale

import kotlin.jvm.JvmStatic

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.WrongAnswerDialog
import ralrenix.sasin.mkvocabandroid.component.tts.TTSPlayCustomView
import ralrenix.sasin.mkvocabandroid.component.tts.TTSPlayListener
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.model.exercise.Vocabs

class ExerciseSpeakFragment : Fragment(), WrongAnswerDialog.OnCompleteDialog {

    companion object {
        /**
         * Matched in onRequestPermissionsResult, so only the microphone request made here starts
         * listening.
         */
        private const val MIC_REQUEST_CODE = 4123
        private const val ARG_VOCAB = "ARG_VOCAB"


        @JvmStatic
        fun newInstance(vocab: Vocabs.Vocab) = ExerciseSpeakFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VOCAB, vocab)
            }
        }
    }

    private var exercise: Vocabs.Vocab? = null
    private lateinit var mView: View
    /**
     * Stays null until onActivityCreated, and for good if the activity does not implement
     * VocabStateListener; sendAnswer then reports nothing.
     */
    private var callback: VocabStateListener? = null
    /**
     * Passed to the wrong-answer dialog, and cleared once the learner picks try again, so any
     * later dialog is built without the extra chance.
     */
    private var hasExtraChance = true

    /**
     * Created on first use, which is init during onCreateView, so the listener is attached to the
     * same instance that onDestroy destroys.
     */
    private val speechRecognizer by lazy {
        SpeechRecognizer.createSpeechRecognizer(requireContext())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            exercise = getParcelable(ARG_VOCAB)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callback = activity as? VocabStateListener
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(
                R.layout.fragment_exercise_speak,
                container,
                false)

        init()
        return mView
    }

    /**
     * Maps the numeric type to the reported category: 11 gives TEXT_TO_SPEAK, 8 gives
     * VIDEO_TO_SPEAK, and anything else, including 12 or a null exercise, gives VOICE_TO_SPEAK.
     * The lesson id is sent as text, so a null id becomes the string "null".
     */
    private fun sendAnswer(isCorrect: Boolean) {
        callback?.onCompleteState(exercise?.lessonId.toString(),
                when (exercise?.type) {
                    11 -> ExerciseType.TEXT_TO_SPEAK
                    8 -> ExerciseType.VIDEO_TO_SPEAK
                    else -> ExerciseType.VOICE_TO_SPEAK
                }, isCorrect)
    }

    private fun displayCorrectedDialog(answer: String, correctedWord: String) {
        // correctAnswer receives correctedWord first. onResults passes the expected choice as
        // answer and the recognised text as correctedWord.
        WrongAnswerDialog.Builder()
                .correctAnswer(correctedWord, answer, hasExtraChance)
                .builder()
                .apply {
                    // Registers this fragment as the dialog's target; onFinish and
                    // onTryAgainClicked below are the callbacks it implements for that dialog. The
                    // dialog is not cancelable, so the learner must leave it through those
                    // buttons.
                    setTargetFragment(this@ExerciseSpeakFragment, 0)
                    isCancelable = false
                    show(this@ExerciseSpeakFragment.requireFragmentManager(), "WrongAnswerDialog")
                }
    }

    private fun allowToUseMicIfGrantedPermission() {
        // There are three paths. If permission is already granted, listening starts at once. If
        // the system says a rationale should be shown, the app's settings screen opens instead of
        // asking again. Otherwise the runtime request is made, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
            startListeningIfGrant()
        else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                startActivity(intent)
            } else {
                requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        MIC_REQUEST_CODE)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startListeningIfGrant() {
        val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale("en","US").toLanguageTag())
        }

        // Installs a press-and-hold handler: pressing starts recognition, and releasing stops it
        // so the recogniser delivers its result to onResults. It is installed only after
        // permission is confirmed, so the first tap only sets it up and speech is caught from the
        // next press.
        mView.findViewById<ImageView>(R.id.buttonSpeaker).setOnTouchListener(
                object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_UP) {
                            speechRecognizer.stopListening()
                            mView.findViewById<TextView>(R.id.stateText).text =
                                    "Press the button to speak.."
                        }

                        if (event.action == MotionEvent.ACTION_DOWN) {
                            mView.findViewById<ImageView>(R.id.buttonSpeaker).setImageResource(R.drawable.ic_mic)
                            speechRecognizer.startListening(speechRecognizerIntent)
                            mView.findViewById<TextView>(R.id.stateText).text =
                                    "Listening..."
                        }
                        // Returning false lets the button's own click handling run too, so each
                        // release also calls allowToUseMicIfGrantedPermission and this touch
                        // listener is installed again.
                        return false
                    }
                }
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, since RECORD_AUDIO is the only permission
        // requested. A denial or an empty result leaves the button without the hold handler.
        if (requestCode == MIC_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startListeningIfGrant()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {

        mView.findViewById<ImageView>(R.id.buttonSpeaker).setOnClickListener {
            allowToUseMicIfGrantedPermission()
        }

        mView.findViewById<TextView>(R.id.textExerciseTitle).text = exercise?.subjectRow1
        mView.findViewById<TextView>(R.id.textQuestion).text = exercise?.subjectRow2
        mView.findViewById<TextView>(R.id.startText).text = exercise?.startWord

        // Exactly one prompt view is made visible for types 12, 11 and 8; any other type shows
        // none.
        when (exercise?.type) {
            12 -> voiceQuestion()
            11 -> textQuestion()
            8 -> videoQuestion()
        }

        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
            }

            override fun onRmsChanged(rmsdB: Float) {
            }

            override fun onBufferReceived(buffer: ByteArray?) {
            }

            override fun onPartialResults(partialResults: Bundle?) {
            }

            override fun onEvent(eventType: Int, params: Bundle?) {
            }

            override fun onBeginningOfSpeech() {
                mView.findViewById<TextView>(R.id.stateText).text = "Keep speaking.. Release Button when finish."
            }

            override fun onEndOfSpeech() {
            }

            override fun onError(error: Int) {
            }

            // Only the top hypothesis is used, and it is compared ignoring case, so "Apple"
            // against an expected "apple" counts as correct. If the bundle holds no results,
            // result is null, which matches only a null expected choice; otherwise the dialog
            // receives the string "null".
            override fun onResults(results: Bundle?) {
                val result =
                        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                                ?.get(0)
                Toast.makeText(requireContext(), result, Toast.LENGTH_SHORT).show()
                if (result.equals(exercise?.choiceCorrect, true))
                    sendAnswer(true)
                else displayCorrectedDialog(exercise?.choiceCorrect.toString(), result.toString())
            }
        })
    }

    /**
     * Called by the wrong-answer dialog; reports the exercise as failed.
     */
    override fun onFinish() {
        sendAnswer(false)
    }

    /**
     * The learner retries on the same screen. With hasExtraChance now false, a second miss builds
     * a dialog without that option.
     */
    override fun onTryAgainClicked() {
        hasExtraChance = false
    }

    private fun voiceQuestion() {
        mView.findViewById<TTSPlayCustomView>(R.id.ttsPlayQuestion).apply {
            visibility = View.VISIBLE
            setupContext(requireActivity())
            // Plays vocabVoice when it has content and otherwise falls back to vocabName; for
            // example, a blank vocabVoice plays the word itself.
            play(
                    (if (exercise?.vocabVoice.isNullOrBlank()) exercise?.vocabName
                    else exercise?.vocabVoice).toString()
            )

            // Play and pause need no handling here, so both callbacks are left empty.
            setListener(object : TTSPlayListener{
                override fun onClickPlay() {}
                override fun onClickPause() {}
            })
        }
    }

    private fun textQuestion() {
        mView.findViewById<TextView>(R.id.textTextQuestion).apply {
            visibility = View.VISIBLE
            text = exercise?.vocabName
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun videoQuestion() {
        mView.findViewById<WebView>(R.id.webViewQuestion).apply {
            visibility = View.VISIBLE
            webViewClient = object : WebViewClient() {

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }

            // JavaScript and DOM storage are on for the page named by youtubeLink, and wide
            // viewport with overview mode fits that page to the view's width.
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                blockNetworkImage = false
                loadsImagesAutomatically = true
                defaultFontSize = 14
                useWideViewPort = true
                loadWithOverviewMode = true
                allowFileAccess = true
                blockNetworkLoads = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                builtInZoomControls = true
                setSupportZoom(true)
                setGeolocationEnabled(false)
                setNeedInitialFocus(false)
            }

            loadUrl(exercise?.youtubeLink.toString())
        }
    }

    override fun onDestroy() {
        // The recogniser, made when the view was, is released with this fragment.
        speechRecognizer.destroy()
        super.onDestroy()
    }
}
