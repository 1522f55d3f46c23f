/*
 * Runs one vocabulary exercise session. onCreate reads an exercise pattern from the launching
 * intent, gives it to the view model and sets up the view, while a remote config fetch may later
 * change the two timing fields. When a fragment reports an answer through onCompleteState, the
 * result goes to the view model and a countdown starts. After nextIntervalTime the countdown asks
 * the view model for the next exercise and shows the page indicator again. During the countdown
 * the next button shows the seconds left, and it can be tapped only once less than skipEnableTime
 * remains.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.android.synthetic.main.activity_exercise.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.CongratulationDialog
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.constant.REQUEST_TTS_ENGINE
import ralrenix.sasin.mkvocabandroid.enumuric.ExerciseType
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.model.ExercisePatternModel

class ExerciseActivity : AppCompatActivity(), VocabStateListener, CongratulationDialog.OnCompleteDialog {

    /**
     * Obtained through ViewModelProviders in onCreate, so it keeps its state across configuration
     * changes; it must not be read before onCreate runs.
     */
    internal lateinit var viewModel: ExerciseViewModel
    internal var timerNextExercise: CountDownTimer? = null
    /**
     * onCreate overwrites this with the intent extra, so it becomes null when the extra is
     * missing.
     */
    internal var exercisePattern: ExercisePatternModel? = ExercisePatternModel()
    private var lessonId: String = ""

    /**
     * These defaults match the fallbacks in fetchRemoteConfig, which replaces both only when the
     * skip time does not exceed the interval.
     */
    var nextIntervalTime: Long = 5000L
    var skipEnableTime: Long = 4000L

    internal lateinit var remoteConfig: FirebaseRemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)
        setStatusBarColor(getColorCompat(android.R.color.transparent))

        checkGoogleTTSInstalled()
        // The fetch completes asynchronously, so a countdown built before it finishes still uses
        // these defaults.
        fetchRemoteConfig()
        viewModel = ViewModelProviders.of(this).get(ExerciseViewModel::class.java)

        exercisePattern = intent?.getParcelableExtra(ExtraConstants.EXTRA_EXERCISE_PATTERN.key)
        // Without the extra, prepareExercise and setupView are never called.
        exercisePattern?.let {
            viewModel.prepareExercise(it)
            lessonId = it.lessonId.orEmpty()
            setupView()
        }
    }

    /**
     * This is the callback from CongratulationDialog, and it closes the session.
     */
    override fun onFinish() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TTS_ENGINE) {
            // Other result codes are ignored, so the TTS check runs again only after voice data
            // passes.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                checkGoogleTTSInstalled()
            }
        }
    }

    override fun onBackPressed() {
        displayQuitExerciseDialog()
    }

    private fun displayNextButton() {
        buttonNextExercise.visibility = View.VISIBLE
        textExercisePage.visibility = View.GONE
    }

    /**
     * The button is disabled again here, so the next countdown must drop below skipEnableTime
     * before a skip is possible.
     */
    fun displayCurrentPage() {
        buttonNextExercise.visibility = View.GONE
        textExercisePage.visibility = View.VISIBLE
        buttonNextExercise.isEnabled = false
    }

    override fun onCompleteState(lessonId: String, state: ExerciseType, isCorrect: Boolean?) {
        // The result is sent before the countdown starts, so the view model has it before
        // getNextExercise is called.
        viewModel.sendResult(lessonId, state, isCorrect)

        displayNextButton()
        nextExerciseHandle()
    }

    private fun nextExerciseHandle() {
        // A countdown still running from an earlier answer is replaced, not run alongside.
        timerNextExercise?.cancel()
        // Both durations are read when the timer is built, so a later remote config change affects
        // only later answers.
        timerNextExercise = object : CountDownTimer(nextIntervalTime, 1_000L) {
            override fun onFinish() {
                viewModel.getNextExercise()
                displayCurrentPage()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 3400 ms left shows "3".
                buttonNextExercise.text = (millisUntilFinished / 1000).toString()
                // With the defaults 5000/4000, the first tick comes just under 5000 ms and leaves
                // the button disabled. It becomes enabled from about 4000 ms left.
                buttonNextExercise.isEnabled = millisUntilFinished < skipEnableTime
            }
        }
        timerNextExercise?.start()
    }

    override fun onDestroy() {
        // The countdown would load the next exercise into a closed screen.
        timerNextExercise?.cancel()
        super.onDestroy()
    }
}
