/*
 * Wires the activity's controls and reacts to the view model's test data. The observer either
 * shows the score or starts the countdown and shows the next question. Confirm sends the held
 * result and then advances the test.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse
import ralrenix.sasin.mkvocabandroid.util.TimeUtil

fun FinalTestActivity.setupView() {
    setupCountDownTimer()

    (findViewById<Button>(R.id.buttonConfirmAnswer)).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
    (findViewById<ImageButton>(R.id.buttonCloseTest)).isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()

    (findViewById<ImageButton>(R.id.buttonCloseTest)).setOnClickListener {
        displayQuitTestDialog()
    }

    (findViewById<Button>(R.id.buttonConfirmAnswer)).setOnClickListener {
        // The result is sent before advancing, while the held answer still belongs to the current
        // question.
        viewModel.sendTestResult()
        nextExerciseHandle()
    }
}

fun FinalTestActivity.setupCountDownTimer() {
    // The observer is bound to the activity's lifecycle, so it stops when the activity is
    // destroyed.
    viewModel.getTests().observe(this, Observer { response ->
        response?.let { data ->
            if (data.final_test.isNullOrEmpty()) {
                // An empty or null question list ends the test; for example, a score of 7 with
                // total_vocab 10 shows "7 / 10".
                displayScore("${data.score} / ${data.total_vocab}")
            } else {
                // Runs on every non-empty response, but only the first call creates a timer.
                startTimer(viewModel.deckId, data)
                viewModel.getNextFinalTest()?.let {
                    displayTest(it)
                }
            }
        }
    })
}

fun FinalTestActivity.startTimer(
        deckId: String?,
        data: FinalTestAllGroupResponse.Data
) {
    if (finalTestCountdownTimer == null) {
        // data.time is the total in milliseconds, and onTick fires about once per second.
        finalTestCountdownTimer = object : CountDownTimer(data.time, 1000L) {
            // When time runs out, the deck's tests are requested again, and the observer handles
            // the new response.
            override fun onFinish() {
                deckId?.let {
                    this@startTimer.viewModel.executeFinalGroupTest(it)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                (this@startTimer.findViewById<TextView>(R.id.textExercisePage)).text =
                        if (millisUntilFinished >= 60 * 1000L)
                            TimeUtil.formatTimeInHours(millisUntilFinished / 1000.toDouble())
                        else TimeUtil.formatTimeInMinutes(millisUntilFinished / 1000)
            }
        }.start()
    }
}
