/*
 * Exercises the main screen after a real login through LoginActivity: the book and bonus lists,
 * the bottom-navigation tabs and their "!" badges, the first-start tutorial, and the notification
 * list and detail screens. logIn returns the Intent that login starts, and restartApp goes through
 * SplashScreenActivity, so the tests see what a fresh launch shows. Rows are read by scrolling
 * each adapter position into view rather than by taking attached children. State carries from step
 * to step through SharedPreferences, such as the tutorial flag and hasNewNotification, so the
 * order of steps inside each test matters. One test points the vocab.api.url system property at a
 * local HttpServer that answers with an empty list.
 */
package ralrenix.sasin.mkvocabandroid

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mazenrashed.dotsindicator.DotsIndicator
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.view.book.BookFragment
import ralrenix.sasin.mkvocabandroid.view.login.LoginActivity
import ralrenix.sasin.mkvocabandroid.view.main.MainActivity
import ralrenix.sasin.mkvocabandroid.view.maintest.MainTestFragment
import ralrenix.sasin.mkvocabandroid.view.notification.NotificationFragment
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailActivity
import ralrenix.sasin.mkvocabandroid.view.notification.detail.NotificationDetailViewModel
import ralrenix.sasin.mkvocabandroid.view.profile.ProfileFragment
import ralrenix.sasin.mkvocabandroid.view.revision.RevisionFragment
import ralrenix.sasin.mkvocabandroid.view.splashscreen.SplashScreenActivity
import ralrenix.sasin.mkvocabandroid.view.tutorial.TutorialActivity
import java.net.InetAddress
import java.net.InetSocketAddress

/** J4 main screen, J5 tutorial, J13 notifications, run as the seeded student. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestSupport() {

    @Test
    fun mainScreenListsBooksSwitchesTabsAndShowsBadges() {
        // logIn leaves the student logged in. Its returned Intent is not used here, because the
        // app is started again through the splash screen.
        logIn()
        val controller = restartApp()
        val main = controller.get()
        // logIn does not set the tutorial flag, so the main screen starts TutorialActivity. The
        // Intent is only checked here, not launched.
        assertEquals(TutorialActivity::class.java.name, nextStarted(main)!!.component!!.className)
        waitForBooks(main)
        assertEquals(listOf("Animals", "Food", "Travel"), titles(main, R.id.bookRecyclerView))
        assertEquals(listOf("Colours", "Numbers"), titles(main, R.id.bonusRecyclerView))
        // No school yet: "!" on Profile; unread notifications with notifications on: "!" on Notifications.
        assertEquals("!", badge(main, R.id.navigation_profile))
        assertEquals("!", badge(main, R.id.navigation_notifications))
        // Turned off (as the Settings switch does), the notification badge is gone on return.
        SharedPreferences.setNotificationTurnOn(false)
        // Pausing and resuming the same controller imitates leaving the screen and returning to it
        // after the preference change. The profile badge must survive this.
        controller.pause().resume()
        assertNull(badge(main, R.id.navigation_notifications))
        assertEquals("!", badge(main, R.id.navigation_profile))
        val profileTab = main.findViewById<ViewGroup>(R.id.navigation_profile)
        // Exactly one badge view sits in the profile item after the resume, so returning to the
        // screen does not add a second badge.
        assertEquals(1, (0 until profileTab.childCount).count { profileTab.getChildAt(it).id == R.id.notificationsBadgeTextView })

        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        val books = shown(main)
        // Learn is already selected, so clicking it again must keep the same BookFragment
        // instance.
        main.findViewById<View>(R.id.navigation_learn).performClick()
        advance(100)
        assertSame(books, shown(main))
        val tabs = listOf(
            R.id.navigation_review to RevisionFragment::class.java,
            R.id.navigation_test to MainTestFragment::class.java,
            R.id.navigation_profile to ProfileFragment::class.java,
            R.id.navigation_notifications to NotificationFragment::class.java,
            R.id.navigation_learn to BookFragment::class.java
        )
        // Each tab is clicked, then awaited until the container holds the expected fragment type,
        // then checked as the selected item. The list ends on Learn, which breaks out before the
        // reselect check.
        for ((item, screen) in tabs) {
            main.findViewById<View>(item).performClick()
            waitUntil { advance(100); screen.isInstance(shown(main)) }
            assertEquals(item, navigation.selectedItemId)
            if (item == R.id.navigation_learn) break
            // Reselecting the current item leaves its screen in place.
            val current = shown(main)
            main.findViewById<View>(item).performClick()
            advance(100)
            assertSame(current, shown(main))
        }
        // Coming back to Learn, the book list fills in again with its three titles.
        waitUntil { advance(100); titles(main, R.id.bookRecyclerView).size == 3 }
    }

    @Test
    fun tutorialOpensOnFirstStartOnlyWithOneDotPerPage() {
        // Building MainActivity from the login Intent, while the tutorial has not been seen,
        // starts TutorialActivity.
        val first = Robolectric.buildActivity(MainActivity::class.java, logIn()).setup().get()
        val intent = nextStarted(first)!!
        assertEquals(TutorialActivity::class.java.name, intent.component!!.className)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.viewPagerTutorial)
        val dots = tutorial.findViewById<DotsIndicator>(R.id.dotsIndicator)
        val description = tutorial.findViewById<TextView>(R.id.textDescription)
        // The indicator's dots appear as child views after setup, so the loop waits for three of
        // them, one for each pager page.
        waitUntil { dots.childCount == 3 }
        assertEquals(3, pager.adapter!!.count)
        assertEquals(listOf(true, false, false), (0 until 3).map { dots.getChildAt(it).isSelected })
        assertEquals("Learn new words lesson by lesson", description.text.toString())
        // Moving to the last page, index 2, selects only the third dot and changes the
        // description. advance(500) gives the page change time to land.
        pager.currentItem = 2
        advance(500)
        assertEquals(listOf(false, false, true), (0 until 3).map { dots.getChildAt(it).isSelected })
        assertEquals("Take the final test and see your scores", description.text.toString())
        // Start using app finishes the tutorial. A restart then starts nothing, which shows the
        // seen flag was stored.
        tutorial.findViewById<Button>(R.id.buttonStartUsingApp).performClick()
        assertTrue(tutorial.isFinishing)

        val again = restartApp().get()
        assertNull(nextStarted(again))
    }

    @Test
    fun notificationsListNewestFirstClearTheBadgeAndOpenTheDetail() {
        logIn()
        val main = restartApp().get()
        assertEquals(TutorialActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals("!", badge(main, R.id.navigation_notifications))
        waitForBooks(main)
        main.findViewById<View>(R.id.navigation_notifications).performClick()
        val list = main.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        // The list holds four notifications. Opening the tab clears hasNewNotification and removes
        // the badge.
        waitUntil { advance(100); list.adapter?.itemCount == 4 }
        assertFalse(SharedPreferences.hasNewNotification)
        assertNull(badge(main, R.id.navigation_notifications))
        fun text(row: View, id: Int) = row.findViewById<TextView>(id)?.text?.toString()
        // Newest first: the two unread rows have bold titles and a visible new icon. Read rows
        // hide the icon with INVISIBLE, so the icon keeps its space. The initials text is null on
        // the first and last rows and MS on the middle two.
        assertEquals(listOf("Final test is open", "New lesson: Animals", "Well done!", "Welcome to MK Vocab"),
            rows(list) { text(it, R.id.notificationTitle) })
        assertEquals(listOf(true, true, false, false),
            rows(list) { it.findViewById<TextView>(R.id.notificationTitle).typeface?.style == Typeface.BOLD })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            rows(list) { it.findViewById<View>(R.id.iconNewNotification).visibility })
        assertEquals(listOf(null, "MS", "MS", null), rows(list) { text(it, R.id.textInImageNameDefault) })

        // Opening the row at index 1 starts NotificationDetailActivity. The loop waits because the
        // Intent appears only after looper work.
        row(list, 1).performClick()
        var next: Intent? = null
        waitUntil { next = nextStarted(main); next != null }
        assertEquals(NotificationDetailActivity::class.java.name, next!!.component!!.className)
        val controller = Robolectric.buildActivity(NotificationDetailActivity::class.java, next).setup()
        // Rotated: the recreated screen fetches the list again, into the ViewModel that survives.
        waitUntil { advance(100); controller.get().findViewById<TextView>(R.id.notificationText).text.isNotEmpty() }
        var shown = 0
        // shown counts each value that notificationAt delivers. observeForever hands over the
        // current value at once, so shown is 1 before recreate and reaches 2 only after the
        // recreated screen has fetched again.
        ViewModelProvider(controller.get()).get(NotificationDetailViewModel::class.java).notificationAt.observeForever { shown++ }
        // recreate destroys and rebuilds the activity, as a rotation would. The ViewModel obtained
        // from ViewModelProvider survives, so the same observer sees the new value.
        controller.recreate()
        waitUntil { advance(100); shown == 2 }
        // The views are read again from controller.get() after recreate, because the old
        // activity's views are gone.
        val detail = controller.get()
        val counter = detail.findViewById<TextView>(R.id.notificationText)
        val previous = detail.findViewById<Button>(R.id.previousNotification)
        val nextButton = detail.findViewById<Button>(R.id.nextNotification)
        fun state() = listOf(counter.text.toString(), previous.isEnabled, nextButton.isEnabled,
            detail.findViewById<TextView>(R.id.headerDetailNotification)?.text?.toString())
        waitUntil { advance(100); counter.text.isNotEmpty() }
        // Opened from index 1, the counter is 1-based and reads 2 / 4, with both buttons enabled.
        assertEquals(listOf("2 / 4", true, true, "New lesson: Animals"), state())
        // Two clicks on next move the counter from 2 to 4. At the last item next is disabled.
        nextButton.performClick(); nextButton.performClick()
        waitUntil { advance(100); counter.text.toString() == "4 / 4" }
        assertEquals(listOf("4 / 4", true, false, "Welcome to MK Vocab"), state())
        // Three clicks on previous move the counter from 4 to 1, where previous is disabled.
        repeat(3) { previous.performClick() }
        waitUntil { advance(100); counter.text.toString() == "1 / 4" }
        assertEquals(listOf("1 / 4", false, true, "Final test is open"), state())
    }

    @Test
    fun emptyNotificationListShowsTheEmptyText() {
        val main = Robolectric.buildActivity(MainActivity::class.java, logIn()).setup().get()
        waitForBooks(main)
        // A server answering with no notifications for this student.
        val body = """{"status":true,"message":"Success","data":[],"total":"0"}""".toByteArray()
        // Port 0 lets the system pick a free port, which is read back from address.port. The
        // loopback address keeps the server local.
        val empty = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        empty.createContext("/") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        empty.start()
        try {
            // The property is set before the click that fetches the notifications.
            System.setProperty("vocab.api.url", "http://127.0.0.1:${empty.address.port}/")
            main.findViewById<View>(R.id.navigation_notifications).performClick()
            val emptyText = main.findViewById<TextView>(R.id.textEmptyNotification)
            waitUntil { advance(100); emptyText.visibility == View.VISIBLE }
            assertEquals("No notifications yet", emptyText.text.toString())
            assertEquals(0, main.findViewById<RecyclerView>(R.id.notificationRecyclerView).childCount)
        } finally {
            // stop(0) shuts the server without waiting. It sits in finally, so a failed assertion
            // still frees the port.
            empty.stop(0)
        }
    }

    /** Logs the seeded student in through the login screen; returns the main screen it starts. */
    private fun logIn(): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextUsername).setText("student")
        login.findViewById<EditText>(R.id.editTextPassword).setText("student123")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        var next: Intent? = null
        // The login reply arrives later, so the loop polls until LoginActivity has started
        // something.
        waitUntil { next = nextStarted(login); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    /** Starts the app again from its launcher and opens the main screen the splash screen leads to. */
    private fun restartApp(): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        var next: Intent? = null
        // The splash screen starts MainActivity only after time passes, so each check advances the
        // clock by 500.
        waitUntil { advance(500); next = nextStarted(splash); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /** The book list arrives first, as a user sees it before choosing another tab. */
    private fun waitForBooks(main: MainActivity) = waitUntil { advance(100); titles(main, R.id.bonusRecyclerView).size == 2 }

    /**
     * Returns the fragment now in the container, or null if none has been added.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Returns an empty list when the list view is not in the current layout, because findViewById
     * then gives null.
     */
    private fun titles(main: MainActivity, list: Int): List<String> =
        main.findViewById<RecyclerView>(list)?.let { rows(it) { row -> row.findViewById<TextView>(R.id.textTitle).text.toString() } }.orEmpty()

    /** Scrolls [list] through its rows as a user would, reading each row as it shows. */
    private fun <T> rows(list: RecyclerView, read: (View) -> T): List<T> =
        (0 until (list.adapter?.itemCount ?: 0)).map { read(row(list, it)) }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling and then advancing 50 lets the RecyclerView lay out the row, so
        // findViewHolderForAdapterPosition can find it. The !! fails the test if the row is still
        // absent.
        list.scrollToPosition(position)
        advance(50)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The badge text shown on a bottom-navigation item, or null when no badge shows. */
    private fun badge(main: MainActivity, item: Int): String? =
        main.findViewById<View>(item).findViewById<TextView>(R.id.notificationsBadgeTextView)
            ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
}
