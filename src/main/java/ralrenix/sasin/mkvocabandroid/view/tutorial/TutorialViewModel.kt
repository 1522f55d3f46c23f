/*
 * Fetches tutorial content and exposes it as LiveData. getTutorial subscribes to executeTutorial;
 * it posts the data list when the response status is true, or posts null on error, and keeps a
 * copy of the list in contents. Subscriptions are collected in dispose, which is cleared together
 * with the view model.
 */
package ralrenix.sasin.mkvocabandroid.view.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import ralrenix.sasin.mkvocabandroid.extention.executeTutorial
import ralrenix.sasin.mkvocabandroid.model.response.TutorialResponse

class TutorialViewModel : ViewModel() {
    private val dispose = CompositeDisposable()
    private val tutorialData = MutableLiveData<List<TutorialResponse.Data>>()
    var contents: MutableList<TutorialResponse.Data> = mutableListOf()

    fun getTutorial() {
        executeTutorial().subscribeBy(
            onError = {
                tutorialData.postValue(null)
            },
            onNext = {
                if (it.status) {
                    // A false status posts nothing, so observers keep their previous value.
                    tutorialData.postValue(it.data)
                    contents.clear()
                    contents.addAll(it.data)
                }
            }
        ).addTo(dispose)
    }

    fun tutorialResult(): LiveData<List<TutorialResponse.Data>> = tutorialData

    override fun onCleared() {
        super.onCleared()
        dispose.clear()
    }
}
