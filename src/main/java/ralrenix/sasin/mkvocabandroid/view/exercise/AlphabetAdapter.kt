/*
 * Lists letter choices for an exercise and binds each one through AlphabetViewHolder. While
 * selection is open, tapping an unselected letter reports its content to the callback once and
 * marks it selected. After setBlockSelect(true), rows bound from then on are made non-clickable.
 * addAllAlphabet clears and refills the list passed in, in place.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.ChoiceSelectState

class AlphabetAdapter(
    private val choices: MutableList<ChoiceSelectState>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var callback: SetOnSelectedAlphabet? = null

    /**
     * When true, no new letter can be chosen, and rows bound while it holds are made
     * non-clickable.
     */
    private var blockSelect: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlphabetViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_letter_collect,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = choices.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlphabetViewHolder) {
            val choice = choices[position]
            holder.setupView(choice)

            // Rows bound earlier keep their old listener, but that listener also checks
            // blockSelect, so their taps are ignored at once.
            if (blockSelect) stateCheckAnswer(holder)
            else statePlaying(holder, choice)
        }
    }

    private fun stateCheckAnswer(holder: AlphabetViewHolder) {
        holder.itemView.apply {
            isClickable = false
            isFocusable = false
        }
    }

    private fun statePlaying(holder: AlphabetViewHolder, choice: ChoiceSelectState) {
        holder.itemView.apply {

            // The click sound follows the stored sound-effect setting, read again on each bind.
            isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()

            setOnClickListener {
                // A repeat tap on a chosen letter, or any tap while blocked, only turns clicks off
                // for that row.
                if (!choice.isSelected && !blockSelect) {
                    callback?.onSelectingLetter(choice.content)

                    holder.itemView.isFocusable = false
                    choice.isSelected = true
                    holder.setSelected(choice)
                } else {
                    isClickable = false
                }
            }
        }
    }

    fun addAllAlphabet(updateAlphabets: List<ChoiceSelectState>) {
        with(choices) {
            clear()
            addAll(updateAlphabets)
        }
        // The whole list is redrawn, because the item count may change.
        notifyDataSetChanged()
    }

    fun setListener(listener: SetOnSelectedAlphabet) {
        callback = listener
    }

    /**
     * Passing true blocks selection and false allows it again, whatever the parameter name
     * suggests.
     */
    fun setBlockSelect(isAllowSelect: Boolean) {
        blockSelect = isAllowSelect
    }
}
