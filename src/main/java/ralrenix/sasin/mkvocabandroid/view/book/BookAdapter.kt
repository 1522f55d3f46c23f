/*
 * Binds a list of books to item_book_list rows and forwards taps on a row or on its quick-learn
 * button to an OnBookSelectListener. The adapter keeps the list given to its constructor and
 * changes it in place when updateBookList is called.
 */
package ralrenix.sasin.mkvocabandroid.view.book

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class BookAdapter(private val bookList: MutableList<BooksResponse.Data.Book>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, the ?. calls drop clicks.
     */
    var callback: OnBookSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_book_list, parent, false)
        Log.d(this.javaClass.simpleName, bookList.toString())
        return BookViewHolder(inflater)

    }

    override fun getItemCount(): Int {
        return bookList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not BookViewHolder are left unbound.
        if (holder is BookViewHolder) {
            val book = bookList[position]
            holder.setupView(book)
            // The sound preference is read on each bind, so a change only reaches rows bound after
            // it.
            holder.itemView.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
            // Listeners are replaced on every bind and capture the book and position at bind time.
            holder.itemView.setOnClickListener {
                Log.d(this.javaClass.simpleName, "CLICK $position, $book")
                callback?.selectedBook(book)
            }
            holder.itemView.findViewById<Button>(R.id.buttonQuickLearn)
                .setOnClickListener {
                    Log.d(this.javaClass.simpleName, "Quick learn $position, $book")
                    callback?.quickLearnBook(book)
                }
            // The button is enabled only when is_locked is exactly false; true or null disables
            // it.
            holder.itemView.findViewById<Button>(R.id.buttonQuickLearn).isEnabled =
                book.is_locked == false
        }
    }

    fun setListener(listener: OnBookSelectListener) {
        this.callback = listener
    }

    /**
     * Elements are copied into the adapter's own list, so later changes to books do not show.
     * notifyDataSetChanged then rebinds every row.
     */
    fun updateBookList(books: List<BooksResponse.Data.Book>) {
        bookList.clear()
        bookList.addAll(books)
        notifyDataSetChanged()
    }
}
