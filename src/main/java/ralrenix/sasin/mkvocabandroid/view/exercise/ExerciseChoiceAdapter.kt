/*
 * Shows four answer choices and reports the first tapped one through a listener. displayChoice
 * swaps the backing list and the mode flag. Each binding then shows either tappable choices or, in
 * answer mode, each choice's result state with its content view disabled.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState

class ExerciseChoiceAdapter(private val choices: MutableList<ChoiceSelectState>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * A current exercise state that is doing the exercise or displaying the exercise with result
	 */
	private var isAnswerMode = false
	
	/**
	 * Flag that user has selected their answer yet
	 */
	private var isSelected = false

	/**
	 * Call back
	 */
	private var callback: ChoiceSelectListener? = null

	/**
	 * Fixed at four, so choices must hold at least four entries or binding throws
	 * IndexOutOfBoundsException.
	 */
	override fun getItemCount(): Int = 4

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_choice_exercise, parent, false)
		return ChoiceViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is ChoiceViewHolder) {
			if (!isAnswerMode) {
				val choice = choices[position]
				holder.setupChoiceView(choice)
				holder.itemView.apply {
					isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
				}

				holder.itemView.setOnClickListener {
					// A tap is reported only while isSelected is false; the position and content
					// passed are those captured when the row was bound.
					if (!isSelected) {
						callback?.onChoiceSelected(position, choice.content)
						isSelected = true
					}
				}

			} else {
				val state = choices[position]
				holder.setupAnswerView(state)

				holder.itemView.findViewById<CheckedTextView>(R.id.choiceContent).apply {
					isEnabled = false
				}
			}
		}
	}

	fun displayChoice(answerChoice: List<ChoiceSelectState>, showAnswer: Boolean) {
		isAnswerMode = showAnswer
		
		// The constructor's list is refilled in place, and notifyDataSetChanged rebinds all four
		// rows in the new mode.
		choices.clear()
		choices.addAll(answerChoice)
		notifyDataSetChanged()
	}

	fun setListener(listener: ChoiceSelectListener) {
		callback = listener
	}
}
