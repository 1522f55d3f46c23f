/*
 * Wires the exercise screen to its view model. Two observers keep the latest total and current
 * position in local variables. The exercise observer redraws the page counter from them and shows
 * each exercise, and a null exercise ends the run. In the learn pattern the end requests
 * congratulations, whose result opens a dialog; other patterns close the activity.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.component.CongratulationDialog
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ExercisePattern
import ralrenix.sasin.mkvocabandroid.model.response.CongratulationResponse

@SuppressLint("SetTextI18n")
internal fun ExerciseActivity.setupView() {

	// Captured by the observers below, which ignore null or non-positive emissions so the last
	// valid value is kept.
	var total = 0
	var page = 0

	viewModel.getTotalVocab().observe(this, object: Observer<Int> {
		override fun onChanged(totalVocabFound: Int?) {
			if (totalVocabFound != null && totalVocabFound > 0) {
				total = totalVocabFound
			}
		}
	})

	viewModel.getVocabCurrentAt().observe(this, object: Observer<Int> {
		override fun onChanged(currentPage: Int?) {
			if (currentPage != null && currentPage > 0) {
				page = currentPage
			}
		}
	})

	// Uses page and total as they are now, which shows 0/ 0 until the observers have delivered
	// values.
	this.findViewById<TextView>(R.id.textExercisePage).apply {
		text = "$page/ $total"
	}

	this.findViewById<Button>(R.id.buttonNextExercise).apply {
		isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
	}

	this.findViewById<ImageButton>(R.id.buttonCloseExercise).apply {
		isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
	}

	this.findViewById<ImageButton>(R.id.buttonCloseExercise).setOnClickListener {
		displayQuitExerciseDialog()
	}

	this.findViewById<Button>(R.id.buttonNextExercise).setOnClickListener {
		// Cancelling first stops the timer from firing on its own, then onFinish runs the advance
		// immediately.
		timerNextExercise?.cancel()
		timerNextExercise?.onFinish()
	}

	viewModel.getVocabExercise().observe(this@setupView, Observer { vocabExercise ->
		val exercisePage = this.findViewById<TextView>(R.id.textExercisePage)
		// Refreshed on each exercise because the captured counters may have changed; for example,
		// page 3 and total 10 show "3/ 10".
		exercisePage.text = "$page/ $total"
		
		if (vocabExercise != null) {
			displayExercise(vocabExercise)
			
		} else {
			// The learn pattern needs both bookId and lessonId; if either is null, nothing happens
			// and the screen stays open.
			if (exercisePattern?.pattern == ExercisePattern.PATTERN_LEARN) {
				exercisePattern?.let { model ->
					val listID = model.bookId
					if (listID != null) {
						val lessonID = model.lessonId
						if (lessonID != null) {
							viewModel.congratulations(listID, lessonID)
						}
					}
				}
			} else {
				finish()
			}
		}
	})
	
	viewModel.congratulationResult().observe(this, Observer { result ->
		if (result != null) {
			displayCongratulationDialog(result)
		}
	})
}

fun ExerciseActivity.displayCongratulationDialog(it: CongratulationResponse.Data) {
	CongratulationDialog.Builder().congratsPoint(it).builder().apply {
		// Not cancelable, so a back press or an outside touch cannot dismiss it.
		isCancelable = false
		
		show(this@displayCongratulationDialog.supportFragmentManager, "CongratulationDialog")
	}
}
