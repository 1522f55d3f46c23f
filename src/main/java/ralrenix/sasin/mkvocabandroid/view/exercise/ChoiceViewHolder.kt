/*
 * Binds one option into a CheckedTextView row. While the user is choosing it shows plain text; in
 * answer mode a background colour and a check mark show the result.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.view.View
import android.widget.CheckedTextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState

class ChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setupChoiceView(choice: ChoiceSelectState) {
        itemView.findViewById<CheckedTextView>(R.id.choiceContent).apply {
            text = choice.content
        }
    }

    fun setupAnswerView(choice: ChoiceSelectState) {
        itemView.findViewById<CheckedTextView>(R.id.choiceContent).apply {
            text = choice.content
        }

        // The correct option is highlighted whether or not it was picked, and a wrong option is
        // marked only if it was picked. For example, if the user picks B and A is correct, A shows
        // as correct, B as wrong, and the others stay plain.
        if (choice.isCorrect) displayCorrect()
        if (choice.isSelected && !choice.isCorrect) displayWrong()
    }

    /**
     * Paints the row in the correct colour and sets the correct icon as its check mark.
     */
    private fun displayCorrect() {
        itemView.findViewById<CheckedTextView>(R.id.choiceContent).apply {
            setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorChoiceCorrect))
            checkMarkDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_correct)
        }
    }

    private fun displayWrong() {
        itemView.findViewById<CheckedTextView>(R.id.choiceContent).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorChoiceIncorrect
                )
            )
            checkMarkDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_fales)
        }
    }
}
