/*
 * Shows one notification at a time and lets the user step through a list with next and previous
 * buttons. onCreate passes the position from the launching intent to the view model; after that
 * the buttons only call into the view model. The screen reacts to two LiveData streams: the
 * position stream sets the counter text and the button states, and each notification event swaps
 * in a new fragment that slides in the event's direction.
 */
package ralrenix.sasin.mkvocabandroid.view.notification.detail

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.activity_notification_detail.*
import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.constant.ExtraConstants
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailViewModel.NotificationDirection.NO_SWIPE
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailViewModel.NotificationDirection.SWIPE_LEFT
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailViewModel.NotificationDirection.SWIPE_RIGHT

class NotificationDetailActivity : AppCompatActivity() {

    private lateinit var viewModel: NotificationDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)

        // ViewModelProviders scopes the view model to this activity, so the same instance comes
        // back after a configuration change.
        viewModel = ViewModelProviders.of(this).get(NotificationDetailViewModel::class.java)

        setStatusBarColor(getColorCompat(R.color.colorBlack))
        setupToolbar()

        // finish() runs only when the intent or its extras are null. If extras exist but lack the
        // key, getInt yields 0 and that position is passed on. finish() does not end onCreate, so
        // the listeners and observers below are still set up.
        intent?.extras?.getInt(ExtraConstants.EXTRA_POSITION.key)?.let { viewModel.executeNotification(it) }
            ?: run { finish() }

        setupEvent()
        subscribe()
    }

    private fun setupEvent() {
        nextNotification.setOnClickListener { viewModel.onPressNext() }
        previousNotification.setOnClickListener { viewModel.onPressPrevious() }
    }

    @SuppressLint("SetTextI18n")
    private fun subscribe() {
        // Example with 5 notifications: at 1, previous is disabled; at 3, both are enabled; at 5,
        // next is disabled. A single notification disables both. A total of 0, or a current
        // position outside 1..total, matches no branch and leaves the buttons as they were.
        viewModel.notificationAt.observe(this, Observer {
            it?.let { notificationAt ->
                notificationText.text = "${notificationAt.currentNotification} / ${notificationAt.totalNotification}"

                // Enable navigation buttons depending on the position within the list
                when {
                    notificationAt.totalNotification == 1 -> {
                        previousNotification.isEnabled = false
                        nextNotification.isEnabled = false
                    }
                    notificationAt.totalNotification > 1 &&
                            notificationAt.currentNotification == 1 -> {
                        previousNotification.isEnabled = false
                        nextNotification.isEnabled = true
                    }
                    notificationAt.totalNotification > 1 &&
                            notificationAt.currentNotification == notificationAt.totalNotification -> {
                        nextNotification.isEnabled = false
                        previousNotification.isEnabled = true
                    }
                    notificationAt.totalNotification > 2 &&
                            notificationAt.currentNotification in 2 until notificationAt.totalNotification -> {
                        previousNotification.isEnabled = true
                        nextNotification.isEnabled = true
                    }
                }
            }
        })

        // LiveData delivers the latest event again to a new observer, so after recreation the
        // current notification's fragment is rebuilt.
        viewModel.notificationEvent.observe(this, Observer {
            displayNotification(it)
        })
    }

    private fun displayNotification(event: NotificationDetailViewModel.NotificationEvent) {
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        // SWIPE_LEFT means moving forward, so the new page enters from the right. NO_SWIPE
        // replaces the fragment without any animation.
        when (event.direction) {
            SWIPE_LEFT -> fragmentTransaction = animateNext(fragmentTransaction)
            SWIPE_RIGHT -> fragmentTransaction = animatePrevious(fragmentTransaction)
            NO_SWIPE -> {}
        }
        // commitAllowingStateLoss lets the replace go through after the activity has saved its
        // state, where commit() would throw. The change may then be lost on restore.
        fragmentTransaction.replace(
            R.id.container,
            NotificationDetailFragment.newInstance(event.notificationDetail)
        ).commitAllowingStateLoss()
    }

    /**
     * The last two animations play only when the transaction is popped from the back stack, and
     * displayNotification never adds it there.
     */
    private fun animatePrevious(fragmentTransaction: FragmentTransaction): FragmentTransaction {
        return fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_left, R.anim.slide_out_right,
            R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    private fun animateNext(fragmentTransaction: FragmentTransaction): FragmentTransaction {
        return fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_right, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
