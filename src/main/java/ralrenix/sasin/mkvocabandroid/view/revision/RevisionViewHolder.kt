/*
 * Fills one item_book_list row for a revision book. It sets the title and a vocab-count line, and
 * sets a status image whose background and icon show whether the book is locked. The quick-learn
 * button from the shared layout is hidden.
 */
package ralrenix.sasin.mkvocabandroid.view.revision

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class RevisionViewHolder(val view: View): RecyclerView.ViewHolder(view) {
    @SuppressLint("SetTextI18n")
    fun setupView(book: BooksResponse.Data.Book) {
        itemView.findViewById<TextView>(R.id.textTitle).text = "Revision Book ${book.book_name}"

        // The plural starts at 2. A count of 1 gives "Random from 1 vocab", 5 gives "Random from 5
        // vocabs" and 0 gives "0 vocab". A null total_lesson shows a dash instead of a number.
        itemView.findViewById<TextView>(R.id.lessonAmount).text =
                "Random from ${book.total_lesson?.let {
                    if (it>=2)
                        "$it vocabs"
                    else
                        "$it vocab"
                } ?: "– vocab"}"

        setEnableRevisionBook(book)

        val quickLearnBtn = itemView.findViewById<Button>(R.id.buttonQuickLearn)
        quickLearnBtn.visibility = View.GONE
    }

    /**
     * Both branches set the background and the icon, so a recycled row that showed a locked book
     * is fully reset when it binds an unlocked one. A null is_locked takes the unlocked branch.
     */
    private fun setEnableRevisionBook(book: BooksResponse.Data.Book) {
        if(book.is_locked == true) {
            itemView.findViewById<ImageView>(R.id.imageBookStatus).setBackgroundResource(R.drawable.bg_book_violet)
            itemView.findViewById<ImageView>(R.id.imageBookStatus).setImageDrawable(
                    ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_lock
                    )
            )
        } else {
            itemView.findViewById<ImageView>(R.id.imageBookStatus).setBackgroundResource(R.drawable.bg_book_pink)
            itemView.findViewById<ImageView>(R.id.imageBookStatus).setImageDrawable(
                    ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_book_open
                    )
            )
        }
    }
}
