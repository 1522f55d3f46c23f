/*
 * Lists the user's notifications and opens a detail screen when one is tapped. onActivityCreated
 * gets the ViewModel, starts the fetch, wires the click listener, clears the new-notification flag
 * and badge, and then observes the list. A non-empty list sets up the RecyclerView again and fills
 * the adapter, and an empty one shows the empty text instead. A tap passes the whole response from
 * getNotificationAll and the tapped position to NotificationDetailActivity. mView is set in
 * onCreateView, so observers must not fire before that.
 */
package ralrenix.sasin.mkvocabandroid.view.notification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.dpToPx
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailActivity

class NotificationFragment : Fragment() {

    private lateinit var mView: View
    private lateinit var viewModel: NotificationViewModel
    /**
     * Created with the fragment and starting empty. The same instance is reattached on every
     * setupRecyclerView call.
     */
    private val adapter: NotificationAdapter =
        NotificationAdapter(mutableListOf())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_notification, container, false)

        return mView
    }

    private fun init() {
        adapter.setListener(object : NotificationListener {
            override fun onClick(position: Int) {
                toNotificationDetail(position)
            }
        })

        // The flag is cleared as soon as the screen opens, before any data loads. The host must be
        // a MainActivity, because the cast throws otherwise.
        SharedPreferences.hasNewNotification = false
        (activity as MainActivity).updateBadge()
    }

    private fun toNotificationDetail(position: Int) {
        // Each click adds an observer with this fragment as owner. The detail screen opens once
        // the LiveData holds a non-null value, and the clicked position goes with it; the observer
        // then goes, so a later emission opens nothing.
        viewModel.getNotificationAll().observe(this, object : Observer<NotificationAllResponse> {
            override fun onChanged(response: NotificationAllResponse?) {
                if (response != null) {
                    viewModel.getNotificationAll().removeObserver(this)
                    val i = Intent(requireContext(), NotificationDetailActivity::class.java)
                    i.putExtra(ExtraConstants.EXTRA_NOTIFICATION.key, response)
                    i.putExtra(ExtraConstants.EXTRA_POSITION.key, position)
                    startActivity(i)
                }
            }
        })
    }

    /**
     * Runs on every non-empty emission, so the layout manager, fixed size, 16dp offset and adapter
     * are all set again each time.
     */
    private fun setupRecyclerView(notificationList: List<NotificationAllResponse.Data>?) {
        val manager = LinearLayoutManager(requireContext(),
            RecyclerView.VERTICAL,
            false)
        mView.findViewById<RecyclerView>(R.id.notificationRecyclerView).layoutManager = manager
        mView.findViewById<RecyclerView>(R.id.notificationRecyclerView).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.notificationRecyclerView).offsetChildrenVertical(
            16.dpToPx(requireContext()))
        notificationList?.let {
            adapter.fetchNotification(it)
        }
        mView.findViewById<RecyclerView>(R.id.notificationRecyclerView).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so its LiveData observers are tied to this fragment's
        // lifecycle.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)

        // The fetch starts before subscribe. A result that arrives first is still delivered,
        // because LiveData gives a new observer its latest value.
        viewModel.executeNotification()

        init()

        subscribe()
    }

    private fun subscribe() {
        // Null emissions are ignored, so the list and empty text stay as they were.
        viewModel.getNotification().observe(this, Observer {
            it?.let {
                // An empty list shows the empty text, and the adapter drops the items it held.
                if (it.isEmpty()) {
                    mView.findViewById<TextView>(R.id.textEmptyNotification).visibility = View.VISIBLE
                    adapter.fetchNotification(it)
                } else {
                    mView.findViewById<TextView>(R.id.textEmptyNotification).visibility = View.GONE
                    setupRecyclerView(it)
                }
            }
        })
    }

    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

}
