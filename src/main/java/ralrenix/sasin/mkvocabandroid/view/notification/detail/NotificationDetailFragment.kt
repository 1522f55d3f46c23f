/*
 * Displays the date, title and description of a single notification handed over at creation.
 * newInstance stores the notification in the fragment's arguments bundle, and onCreateView reads
 * it back after inflating the layout, so the data comes from the arguments rather than from
 * fields.
 */
package ralrenix.sasin.mkvocabandroid.view.notification.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.notification_detail_fragment.view.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.extention.changeNotificationTimeDateMoreFriendly
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

class NotificationDetailFragment : Fragment() {

    /**
     * Set in onCreateView and read by displayNotification, so displayNotification must only run
     * after inflation.
     */
    private lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.notification_detail_fragment, container, false)

        // If the arguments or this entry are missing, the inflated layout is returned with its
        // default texts.
        arguments?.getParcelable<NotificationAllResponse.Data>(
            ARGS_NOTIFICATION_DETAIL
        )?.let {
            displayNotification(it)
        }

        return mView
    }

    private fun displayNotification(notification: NotificationAllResponse.Data) {
        // A null creation time skips the formatter and sets null as the date text.
        mView.notificationDetailDate.text = notification.notification_created?.changeNotificationTimeDateMoreFriendly()
        mView.headerDetailNotification.text = notification.notification_title
        mView.descDetailNotification.text = notification.notification_description
    }

    companion object {
        private const val ARGS_NOTIFICATION_DETAIL = "ARGS_NOTIFICATION_DETAIL"

        fun newInstance(notification: NotificationAllResponse.Data): NotificationDetailFragment {
            val fragment = NotificationDetailFragment()
            val args = Bundle().apply {
                // Keeping the notification in the arguments, not a field, lets the framework hand
                // it back when it recreates the fragment.
                putParcelable(ARGS_NOTIFICATION_DETAIL, notification)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
