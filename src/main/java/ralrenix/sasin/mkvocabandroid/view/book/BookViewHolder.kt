/*
 * Binds one book entry into a list row by setting its title, a lesson-count label and an open-book
 * icon, looking each view up by id on the row every time setupView runs.
 */
package ralrenix.sasin.mkvocabandroid.view.book

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setupView(book: BooksResponse.Data.Book) {
        itemView.findViewById<TextView>(R.id.textTitle).text = book.book_name

        // For example, total_lesson 1 gives "1 lesson" and 3 gives "3 lessons"; 0 is below 2, so
        // it reads "0 lesson".
        itemView.findViewById<TextView>(R.id.lessonAmount).text = StringBuilder().apply {
            val amountLessons = book.total_lesson

            if (amountLessons != null) {
                append(amountLessons)
                append(if (amountLessons >= 2) " lessons" else " lesson")
            } else {
                append("– lesson")

            }
        }.toString()

        // The icon is the same for every book, whatever its data holds.
        itemView.findViewById<ImageView>(R.id.imageBookStatus)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_book_open
                )
            )
    }
}
