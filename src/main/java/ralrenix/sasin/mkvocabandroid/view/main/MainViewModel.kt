/*
 * Fetches the book list through executeBookAll and exposes a successful payload as read-only
 * LiveData for the activity. Responses whose status is false are dropped and errors are only
 * printed, so observers receive nothing in those cases. Each subscription is added to one
 * CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package ralrenix.sasin.mkvocabandroid.view.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import ralrenix.sasin.mkvocabandroid.extention.executeBookAll
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse

class MainViewModel : ViewModel() {

    private val liveBookData = MutableLiveData<BooksResponse.Data>()
    private val dispose = CompositeDisposable()

    fun allBookList() {
        executeBookAll()
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.status) {
                        // postValue allows the value to be set from any thread.
                        liveBookData.postValue(it.data)
                    }
                }
            )
            .addTo(dispose)
    }

    val books: LiveData<BooksResponse.Data>
        get() = liveBookData

    override fun onCleared() {
        super.onCleared()
        dispose.clear()
    }
}
