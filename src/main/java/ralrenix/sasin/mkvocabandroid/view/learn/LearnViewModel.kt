/*
 * Loads a book's lessons through executeLessonAll and exposes them as read-only LiveData. Each
 * subscription is kept in one CompositeDisposable, which is cleared when the ViewModel is cleared.
 * Only responses whose status is true publish their data; errors are just printed.
 */
package ralrenix.sasin.mkvocabandroid.view.learn

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.extention.executeLessonAll
import ralrenix.sasin.mkvocabandroid.model.lesson.LessonData

class LearnViewModel : ViewModel() {

    var urlPDF: String? = null

    private val dispose = CompositeDisposable()

    private val lessonsLiveData = MutableLiveData<LessonData>()

    fun getLessons(bookId: String) {
        executeLessonAll(bookId)
            .subscribeBy(
                onNext = {
                    if (it.status) {
                        // postValue can be called from any thread, so this works on whatever
                        // scheduler emits. A response with a false status is dropped, and
                        // observers keep the previous value.
                        lessonsLiveData.postValue(it.data)
                    }
                },
                onError = {
                    it.printStackTrace()
                }
            )
            .addTo(dispose)
    }

    fun lessons(): LiveData<LessonData> {
        return lessonsLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing cancels any fetch still running, so no callback posts after the ViewModel is
        // gone.
        dispose.clear()
    }

}
