/*
 * Loads a deck's final test, hands its tests out one at a time, and sends one held answer back to
 * the server. executeFinalGroupTest must run first: it sets deckId, fills testList and resets the
 * cursor nowTestAt, while getTests gives observers the whole response. holdAnswer keeps only the
 * latest answer, and sendTestResult sends that answer with deckId. Every request's subscription
 * goes into one CompositeDisposable, which onCleared clears.
 */
package ralrenix.sasin.mkvocabandroid.view.maintest.finaltest

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.extention.executeFinalTestGroup
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateTestStatus
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse

class FinalTestViewModel : ViewModel() {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val testAllData: MutableLiveData<FinalTestAllGroupResponse.Data> =
        MutableLiveData()

    internal var deckId: String? = ""
    private var mVocabId: String? = ""
    private var mCorrected = false

    private val testList: MutableList<FinalTestAllGroupResponse.Data.FinalTest> =
        mutableListOf()

    private val testData: MutableLiveData<FinalTestAllGroupResponse.Data.FinalTest> =
        MutableLiveData()

    /**
     * Counts the tests handed out so far: 0 means none yet, and otherwise it is the 1-based index
     * of the last test returned.
     */
    private var nowTestAt = 0

    fun executeFinalGroupTest(finalDeckId: String) {
        this.deckId = finalDeckId
        // A screen that observes while this fetch runs (one recreated on rotation) gets no earlier
        // response, only this one.
        testAllData.value = null
        // On error the stack trace is only printed, so testAllData stays null and observers get
        // nothing.
        executeFinalTestGroup(finalDeckId)
            .subscribeBy(
                onError = { t ->
                    t.printStackTrace()
                },
                onNext = { response ->
                    if (response.status) {
                        response.data?.final_test?.let {
                            // Tests are taken only when status is true. A later call replaces the
                            // earlier tests with the server's unanswered ones, from the first.
                            this.testList.clear()
                            nowTestAt = 0
                            this.testList.addAll(it)
                        }
                        // The data is posted even when final_test is null, and in that case
                        // testList keeps the tests it already held.
                        testAllData.postValue(response.data)
                    }
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Overwrites any earlier held answer, and nothing is sent until sendTestResult runs.
     */
    fun holdAnswer(vocabId: String, isCorrect: Boolean) {
        this.mVocabId = vocabId
        this.mCorrected = isCorrect
    }

    fun sendTestResult() {
        Log.d(this::class.java.simpleName, "isCorrect: $mCorrected")
        // Does nothing when no answer is held or deckId is blank. The held answer is not cleared
        // after sending, so a second call sends it again.
        if (!this.mVocabId.isNullOrBlank() && !deckId.isNullOrBlank()) {
            executeUpdateTestStatus(this.mVocabId!!, deckId!!, this.mCorrected)
                .subscribeBy(
                    onError = { t ->
                        t.printStackTrace()
                    },
                    onNext = { response ->
                        Log.d(
                            this::class.java.simpleName,
                            "send result ${response.status}"
                        )
                    }
                ).addTo(compositeDisposable)
        }
    }

    fun getNextFinalTest(): FinalTestAllGroupResponse.Data.FinalTest? {
        // Example: with 3 tests and nowTestAt at 2, it becomes 3 and testList[2] is returned; on
        // the next call 3 < 3 fails and null is returned, which marks the end of the test.
        return if (nowTestAt >= 0 && nowTestAt < testList.size) {
            ++nowTestAt
            getTestAt(nowTestAt)
        } else {
            null
        }
    }

    // nowTestAt is 1-based here
    private fun getTestAt(nowTestAt: Int): FinalTestAllGroupResponse.Data.FinalTest? {
        return if (nowTestAt <= testList.size) {
            testList[nowTestAt - 1]
        } else {
            null
        }
    }

    fun getTests(): LiveData<FinalTestAllGroupResponse.Data> {
        return testAllData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests, so their callbacks do not run after the model is cleared.
        compositeDisposable.clear()
    }

}
