/*
 * Shows revision books in a RecyclerView, one RevisionViewHolder per book, built from the
 * item_book_list layout. The adapter keeps its own mutable list. updateRevisionList replaces the
 * list's contents and redraws every row. Each bound row passes taps to the listener given through
 * setListener, and taps before a listener is set do nothing.
 */
package ralrenix.sasin.mkvocabandroid.view.revision

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.view.book.OnBookSelectListener

class RevisionAdapter(private val revisionList: MutableList<BooksResponse.Data.Book>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var callback: OnBookSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_book_list, parent, false)
        Log.d(javaClass.simpleName, revisionList.toString())
        return RevisionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return revisionList.size
    }

    /**
     * Each bind sets a new click listener that holds this row's book, so a recycled view never
     * reports the book it showed before. The sound setting is also read again on every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is RevisionViewHolder) {
            val revisionBook = revisionList[position]
            holder.setupView(revisionBook)
            holder.itemView.isSoundEffectsEnabled = SharedPreferences.isSoundEffectTurnOn()
            holder.itemView.setOnClickListener {
                Log.d(javaClass.simpleName, "CLICK $position, ${revisionBook.toString()}")
                callback?.selectedBook(revisionBook)
            }
        }
    }

    fun setListener(listener: OnBookSelectListener) {
        callback = listener
    }

    /**
     * Clears and refills the list passed to the constructor rather than swapping the reference, so
     * the caller's list is changed too. An empty argument empties the view.
     */
    fun updateRevisionList(revisionBooks: List<BooksResponse.Data.Book>) {
        revisionList.clear()
        revisionList.addAll(revisionBooks)
        notifyDataSetChanged()
    }
}
