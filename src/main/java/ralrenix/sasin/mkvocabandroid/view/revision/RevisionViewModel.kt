/*
 * Fetches revision books and publishes them as LiveData for RevisionFragment. executeRevision
 * subscribes to executeBooksRevision and posts a book list only when the response's status is
 * true. If data or books is null, it posts an empty list. Errors are only printed.
 */
package ralrenix.sasin.mkvocabandroid.view.revision

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import ralrenix.sasin.mkvocabandroid.extention.executeBooksRevision
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class RevisionViewModel: ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    private val revisionBookData = MutableLiveData<List<BooksResponse.Data.Book>>()

    fun executeRevision() {
        executeBooksRevision()
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            if(it.status)
                                revisionBookData.postValue(it.data?.books.orEmpty())
                        }
                ).addTo(compositeDisposable)
    }

    fun getRevisionBooks() : LiveData<List<BooksResponse.Data.Book>> {
        return revisionBookData
    }

    /**
     * Clearing the disposables when the view model is destroyed stops a pending request from
     * posting to a LiveData that no one observes.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
