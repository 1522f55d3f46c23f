/*
 * Declares two callbacks, each taking one book entry, for a listener to implement.
 */
package ralrenix.sasin.mkvocabandroid.view.book

import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

interface OnBookSelectListener {
    fun quickLearnBook(book: BooksResponse.Data.Book)
    fun selectedBook(book: BooksResponse.Data.Book)
}
