package ralrenix.sasin.mkvocabandroid.view.exercise

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState

class AlphabetViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setupView(choice: ChoiceSelectState) {
        itemView.findViewById<TextView>(R.id.letter).apply {
            text = choice.content
            // A recycled holder may come from a chosen letter, so the state follows this choice.
            isEnabled = !choice.isSelected
        }
    }

    /**
     * Disables the letter text and records the selection on the choice itself, which outlives the
     * recycled holder.
     */
    fun setSelected(choice: ChoiceSelectState) {
        itemView.findViewById<TextView>(R.id.letter).apply {
            isEnabled = false
        }
        choice.isSelected = true
    }
}
