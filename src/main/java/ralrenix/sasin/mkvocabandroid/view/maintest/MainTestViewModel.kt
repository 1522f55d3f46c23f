/*
 * Loads the final-test list through an Rx stream and republishes successful responses through
 * LiveData. Each executeFinalTest call adds a new subscription to compositeDisposable, which
 * onCleared clears. A response with a false status is dropped and an error is only printed, so
 * observers keep the last good value.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.extention.executeFinalTestList
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse

class MainTestViewModel : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val finalTestData = MutableLiveData<FinalTestAllListResponse>()

    fun executeFinalTest() {
        executeFinalTestList()
            .subscribeBy(
                onNext = { response ->
                    if (response.status) {
                        // postValue can be called from a background thread and hands the value to
                        // observers on the main thread.
                        finalTestData.postValue(response)
                    }
                },
                onError = { exception ->
                    exception.printStackTrace()
                }
            ).addTo(compositeDisposable)
    }

    fun finalTest(): LiveData<FinalTestAllListResponse> {
        return finalTestData
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
