/*
 * Fetches notifications through executeGetNotification and exposes the result as two LiveData
 * streams, one with the item list alone and one with the whole response. executeNotification
 * subscribes and keeps the subscription in a CompositeDisposable, and onCleared clears it when the
 * ViewModel ends.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.extention.executeGetNotification
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationViewModel: ViewModel() {
    
    private val compositeDisposable = CompositeDisposable()
    private val notificationAllData = MutableLiveData<NotificationAllResponse>()
    private val notificationData = MutableLiveData<List<NotificationAllResponse.Data>>()
    
    fun executeNotification() {
        executeGetNotification().subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    if (it.status) {
                        // A response with a false status posts nothing, and neither does an error,
                        // which only prints its stack trace. The list order is flipped and copied,
                        // so [a, b, c] becomes [c, b, a].
                        val listDesc = it.data?.asReversed()?.toMutableList()
                        // The copy receives the reversed list and the item count as text as its
                        // first two arguments, for example "3" for three items, or "null" when
                        // data is null.
                        val response = it.copy(listDesc, it.data?.size.toString())
                        // postValue lets the subscriber run off the main thread, and the list
                        // stream is posted before the full response.
                        notificationData.postValue(response.data)
                        notificationAllData.postValue(response)
                    }
                }
        ).addTo(compositeDisposable)
    }
    
    fun getNotification(): LiveData<List<NotificationAllResponse.Data>> {
        return notificationData
    }
    
    fun getNotificationAll() : LiveData<NotificationAllResponse>{
        return notificationAllData
    }
    
    override fun onCleared() {
        super.onCleared()
        // Clearing stops the request's callbacks from posting after the ViewModel is gone.
        compositeDisposable.clear()
    }
    
}
