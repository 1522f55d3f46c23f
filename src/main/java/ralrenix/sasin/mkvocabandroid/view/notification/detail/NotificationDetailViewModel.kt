/*
 * Shows one notification at a time from a fetched list and lets the user step through it.
 * executeNotification loads the list, reverses its order and hands it to prepareNotification,
 * which replaces the stored list and opens the entry at the given position. onPressNext and
 * onPressPrevious then move through the same list. All three share notificationList,
 * currentPosition and totalNotification, and each posts a position/total pair plus the entry with
 * its direction through displayNotification. Navigation does nothing until a list with more than
 * one entry has been prepared.
 */
package ralrenix.sasin.mkvocabandroid.view.notification.detail

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.extention.executeGetNotification
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationDetailViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val notificationAtData = MutableLiveData<NotificationAt>()
    private val notificationEventData = MutableLiveData<NotificationEvent>()
    private val notificationList = ArrayList<NotificationAllResponse.Data>()

    /**
     * One-based position of the shown entry, so the list index is always currentPosition - 1.
     */
    private var currentPosition = 0
    /**
     * Only changes when the response carries data, so a response without data keeps the previous
     * total.
     */
    private var totalNotification = 0

    val notificationAt: LiveData<NotificationAt>
        get() = notificationAtData

    val notificationEvent: LiveData<NotificationEvent>
        get() = notificationEventData

    fun prepareNotification(notifications: NotificationAllResponse, position: Int) {

        notifications.data?.let {
            // Entries replace whatever the list held (a recreated screen fetches the list again),
            // and the total counts them.
            notificationList.clear()
            notificationList.addAll(it)
            totalNotification = notificationList.size

        }
        // Converts the zero-based position to one-based: position 2 becomes 3 and shows the entry
        // at index 2 as "3 of N".
        currentPosition = position + 1

        Log.d("notification", "TOTAL: ${notifications.data?.size} , current: ${position}")

        // A position past the fetched list (it changed since the overview) shows nothing.
        val event = NotificationEvent(
                notificationList.getOrNull(currentPosition -1) ?: return,
                NotificationDirection.NO_SWIPE
        )

        displayNotification(NotificationAt(currentPosition, totalNotification), event)
    }

    /**
     * postValue works from any thread, including the fetch callback, and updates both LiveData
     * values.
     */
    private fun displayNotification(notification: NotificationAt, event: NotificationEvent) {
        notificationAtData.postValue(notification)
        notificationEventData.postValue(event)
    }

    /**
     * Moves one step forward and stops at the last entry: with 5 entries and position 4, it
     * becomes 5 and shows index 4; a further press at 5 does nothing.
     */
    fun onPressNext() {
        if (notificationList.size > 1 && currentPosition < notificationList.size)
            displayNotification(NotificationAt(++currentPosition, totalNotification)
                    , NotificationEvent(
                        notificationList[currentPosition - 1],
                        NotificationDirection.SWIPE_LEFT
                ))
    }

    /**
     * Moves one step back and stops at the first entry: position 2 becomes 1 and shows index 0; a
     * further press at 1 does nothing.
     */
    fun onPressPrevious() {
        if (notificationList.size > 1 && currentPosition - 1 > 0) {
            currentPosition -= 1
            displayNotification(NotificationAt(currentPosition, totalNotification)
                    , NotificationEvent(
                        notificationList[currentPosition - 1],
                        NotificationDirection.SWIPE_RIGHT
            ))
        }

    }

    /**
     * Entries are shown in reverse of the response order, so position counts from the response's
     * last entry. Errors are only printed, and a false status shows nothing.
     */
    fun executeNotification(position: Int) {
        executeGetNotification()
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            if (it.status) {
                                val reverseData = it.data?.asReversed()?.toMutableList()
                                // The copy holds the reversed entries, with the entry count as a
                                // string in its second field.
                                val notificationComplete = it.copy(reverseData, it.data?.size.toString())

                                prepareNotification(notificationComplete, position)


                            }
                        }
                )
                .addTo(compositeDisposable)
    }


    /**
     * Tells the observer how the shown entry was reached: NO_SWIPE on opening, SWIPE_LEFT for
     * next, SWIPE_RIGHT for previous.
     */
    enum class NotificationDirection {
        SWIPE_LEFT, SWIPE_RIGHT, NO_SWIPE
    }

    data class NotificationEvent(val notificationDetail: NotificationAllResponse.Data, val direction: NotificationDirection)

    /**
     * One-based index of the shown entry and the total, for display.
     */
    data class NotificationAt(val currentNotification: Int, val totalNotification: Int)


}
