/*
 * Runs a timed multiple-choice test for one deck, one question fragment at a time, with the view
 * model holding the questions and answers. onCreate disables the confirm button, asks the view
 * model to load the deck named by the intent extra, and then calls setupView, which observes the
 * loaded tests and shows the first question. Picking a choice calls holdAnswer and enables
 * confirm. Confirm sends the result and moves to the next question, or reloads the deck once no
 * question remains. A response with no questions replaces the test with the score screen.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentWithAnimationNoBackStack
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse
import ralrenix.sasin.mkvocabandroid.view.maintest.ScoreFragment

class FinalTestActivity : AppCompatActivity() {

    /**
     * Nullable and reached only through safe calls, so the enable and disable helpers do nothing
     * if the layout lacks the button.
     */
    private var confirmButton: Button? = null
    /**
     * Internal so the extension functions on this activity can reach it; it is assigned in
     * onCreate before setupView registers its observer.
     */
    internal lateinit var viewModel: FinalTestViewModel
    /**
     * Set once by startTimer, whose null check keeps later reloads from starting a second
     * countdown; it is cancelled in onDestroy.
     */
    internal var finalTestCountdownTimer: CountDownTimer? = null
    /**
     * Holds the fragment's companion object, so newInstance is called through it.
     */
    private val finalTestFragment = FinalTestFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_final_test)
        setStatusBarColor(getColorCompat(android.R.color.transparent))

        viewModel = ViewModelProviders.of(this).get(FinalTestViewModel::class.java)
        confirmButton = findViewById(R.id.buttonConfirmAnswer)

        // The button stays disabled until a choice fires onAnswered.
        disableConfirmButton()

        // Without the extra nothing is requested, and the observer never shows a question.
        intent.getStringExtra(ExtraConstants.EXTRA_DECK_ID.key)?.let {
            viewModel.executeFinalGroupTest(it)
        }

        // Must follow the viewModel assignment, because setupView's observer and click handlers
        // use it.
        setupView()
    }

    private fun disableConfirmButton() {
        confirmButton?.isEnabled = false
    }

    private fun displayConfirmButton() {
        confirmButton?.isEnabled = true
    }

    internal fun nextExerciseHandle() {
        viewModel.getNextFinalTest()?.let {
            displayTest(it)
        } ?: run {
            // No question is left, so the deck is requested again; the observer shows the score if
            // that response has no questions.
            viewModel.executeFinalGroupTest(viewModel.deckId.toString())
        }

        disableConfirmButton()
    }

    internal fun displayTest(finalTest: FinalTestAllGroupResponse.Data.FinalTest) {
        disableConfirmButton()
        // The listener object is created for each question, and the fragment stores it in its
        // shared static callback.
        replaceFragmentWithAnimationNoBackStack(
                R.id.testContainer,
                finalTestFragment.newInstance(
                        finalTest,
                        object : FinalTestListener {
                            override fun onAnswered(vocabId: String, isCorrect: Boolean) {
                                Log.d(javaClass.simpleName, "$vocabId, $isCorrect")
                                viewModel.holdAnswer(vocabId, isCorrect)
                                displayConfirmButton()
                            }
                        }
                )
        )
    }

    /**
     * Hides confirm so no further results can be sent once the score is shown.
     */
    internal fun displayScore(score: String = "") {
        confirmButton?.visibility = View.GONE
        replaceFragmentNow(R.id.testContainer, ScoreFragment.newInstance(score))
    }
    /**
     * Back is ignored, so the test can only be left through the close button's dialog.
     */
    override fun onBackPressed() {
        //do nothing
    }

    override fun onDestroy() {
        // The countdown and the questions' shared callback hold this screen; both end with it.
        finalTestCountdownTimer?.cancel()
        FinalTestFragment.mCallback = null
        super.onDestroy()
    }
}
