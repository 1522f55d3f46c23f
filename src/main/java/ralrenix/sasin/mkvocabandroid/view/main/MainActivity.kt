/*
 * Hosts the bottom-navigation screen: on creation it may open the tutorial, wires tab taps to
 * fragment swaps in the container, and loads books through MainViewModel to show BookFragment.
 * Each tab choice sets a status bar color and replaces the container's fragment, and tapping the
 * tab already selected does nothing. Badges on the profile and notification tabs are recomputed
 * from SharedPreferences flags on every resume and through the public updateBadge.
 */
package ralrenix.sasin.mkvocabandroid.view.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.notification_badge.view.*

import ralrenix.sasin.mkvocabandroid.R
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.enumuric.MainNavigationMenu
import ralrenix.sasin.mkvocabandroid.extention.getColorCompat
import ralrenix.sasin.mkvocabandroid.extention.setStatusBarColor
import ralrenix.sasin.mkvocabandroid.extention.replaceFragmentNow
import ralrenix.sasin.mkvocabandroid.view.book.BookFragment
import ralrenix.sasin.mkvocabandroid.view.maintest.MainTestFragment
import ralrenix.sasin.mkvocabandroid.view.notification.NotificationFragment
import ralrenix.sasin.mkvocabandroid.view.profile.ProfileFragment
import ralrenix.sasin.mkvocabandroid.view.revision.RevisionFragment
import ralrenix.sasin.mkvocabandroid.view.tutorial.TutorialActivity

class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarColor(getColorCompat(android.R.color.transparent))
        // viewModel has to be assigned here, before navigateToBook, which reads it;
        // ViewModelProviders hands back the same instance across configuration changes.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        showTutorial()
        setupNavigationBar()
        navigateToBook()
    }

    private fun showTutorial() {
        // The flag is written right after the tutorial starts, so it opens only on the first
        // launch, even if the user leaves it early.
        if (!SharedPreferences.isAlreadyViewTutorial) {
            val intent = Intent(this, TutorialActivity::class.java)
            startActivity(intent)
            // An exit animation of 0 means this activity gets no exit animation while the tutorial
            // slides in from the bottom.
            overridePendingTransition(R.anim.slide_in_bottom, 0)
            SharedPreferences.setAlreadyViewTutorial(true)
        }
    }

    private fun setupNavigationBar() {
        navigation.setOnNavigationItemSelectedListener { item ->
            val navigationSelect = item.itemId
            // Returning false for the tab already selected keeps the current fragment instead of
            // building a new one.
            if (navigationSelect == navigation.selectedItemId) {
                return@setOnNavigationItemSelectedListener false
            }
            when (navigationSelect) {
                R.id.navigation_learn -> {
                    setStatusBarColor(getColorCompat(android.R.color.transparent))
                    // The learn tab requests the books again rather than swapping in a fragment
                    // directly, so BookFragment appears only once data arrives.
                    navigateToBook()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_review -> {
                    setStatusBarColor(getColorCompat(android.R.color.transparent))
                    replaceFragmentNow(R.id.container, RevisionFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_test -> {
                    setStatusBarColor(getColorCompat(android.R.color.transparent))
                    replaceFragmentNow(R.id.container, MainTestFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_profile -> {
                    setStatusBarColor(getColorCompat(R.color.colorBlack))
                    replaceFragmentNow(R.id.container, ProfileFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_notifications -> {
                    setStatusBarColor(getColorCompat(R.color.colorBlack))
                    replaceFragmentNow(R.id.container, NotificationFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Any other item id is rejected, so the selection stays unchanged.
            false
        }
    }

    private fun navigateToBook() {
        viewModel.allBookList()
        // The observer runs for each value while this activity is at least started, and replaces
        // the container only when the data has a non-empty learns list; null data or an empty list
        // leaves the current fragment in place.
        viewModel.books.observe(this, Observer {
            if (!it?.learns.isNullOrEmpty()) {
                // commitNowAllowingStateLoss applies the replace at once, even if the data arrives
                // after the activity has saved its state.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, BookFragment.newInstance(it))
                    .commitNowAllowingStateLoss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Running this on each resume makes flags changed on other screens show when the user
        // comes back.
        updateBadge()
    }

    fun updateBadge() {
        displayProfileBadgeAlert()
        displayNewNotificationBadgeAlert()
    }

    private fun displayNewNotificationBadgeAlert() {
        // The badge shows "!" only when a new notification exists and notifications are turned on;
        // otherwise the empty text hides it.
        if (SharedPreferences.hasNewNotification && SharedPreferences.isNotificationTurnOn()) {
            displayBadge(MainNavigationMenu.NOTIFICATION, "!")
        } else {
            displayBadge(MainNavigationMenu.NOTIFICATION, "")
        }
    }

    private fun displayProfileBadgeAlert() {
        if (!SharedPreferences.hasSchool) {
            displayBadge(MainNavigationMenu.PROFILE, getString(R.string.alert_sign))
        } else {
            displayBadge(MainNavigationMenu.PROFILE, "")
        }
    }

    /**
     * An empty text hides the badge; any other text is shown.
     */
    private fun displayBadge(navigationMenu: MainNavigationMenu, text: String) {
        // This takes the navigation's first child as its menu view and expects tabPosition to
        // match the order of the menu items.
        val bottomNavigationMenuView = navigation.getChildAt(0) as BottomNavigationMenuView
        val itemView = bottomNavigationMenuView.getChildAt(navigationMenu.tabPosition) as BottomNavigationItemView
        // The badge is inflated into the tab once and reused on later calls. With attachToRoot
        // true, inflate returns itemView itself, so the badge text view is looked up from the tab.
        val badge = itemView.takeIf { it.findViewById<View>(R.id.notificationsBadgeTextView) != null }
            ?: LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true)
        if (text.isNotEmpty()) {
            badge.notificationsBadgeTextView.text = text
            badge.notificationsBadgeTextView.visibility = View.VISIBLE
        } else {
            badge.notificationsBadgeTextView.visibility = View.GONE
        }
    }
}
