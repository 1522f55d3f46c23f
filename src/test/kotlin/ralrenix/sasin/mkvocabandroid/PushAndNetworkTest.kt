/*
 * Checks two entry points the app is driven through from outside: the Firebase messaging service
 * and the connectivity broadcast receiver. The first test confirms that the manifest sends
 * messaging events to FcmService and nothing else, then calls its callbacks directly and reads
 * what it logged. The second switches the shadowed active network from offline to online and sends
 * the connectivity broadcast after each change. It drains the main looper before each assertion
 * and reads the status field the receiver wrote.
 */
package ralrenix.sasin.mkvocabandroid

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import ralrenix.sasin.mkvocabandroid.broadcast.NetworkChangeReceiver
import ralrenix.sasin.mkvocabandroid.broadcast.NetworkConnectionUtil
import ralrenix.sasin.mkvocabandroid.service.FcmService

@RunWith(RobolectricTestRunner::class)
class PushAndNetworkTest : AppTestSupport() {

    @Test
    fun fcmServiceReceivesMessageAndNewToken() {
        val app = RuntimeEnvironment.getApplication()
        // The messaging action is resolved inside this package only, with no flags, and must yield
        // exactly one service, so both a missing manifest entry and a second handler fail the
        // equality.
        val declared = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(listOf(FcmService::class.java.name), declared.map { it.serviceInfo.name })

        val service: FirebaseMessagingService = Robolectric.buildService(FcmService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "/topics/lessons"); putString("title", "New lesson") }))
        service.onNewToken("token-2")
        val logged = ShadowLog.getLogsForTag("FcmService").map { it.msg }
        // Exactly two entries are expected in call order, the message line first and the token
        // line second; the whole log list is the failure message, so a mismatch shows what was
        // actually written.
        assertTrue(logged.toString(), logged.size == 2 && logged[0].startsWith("message: ") && logged[1] == "token refreshed")
    }

    @Test
    fun connectivityBroadcastSetsNetworkStatus() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is NetworkChangeReceiver && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered on the main looper, so the looper is idled before asserting;
        // without this the status would still hold its earlier value.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NetworkConnectionUtil.Status.OFFLINE, status())

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NetworkConnectionUtil.Status.ONLINE, status())
    }

    /** The status NetworkChangeReceiver set; nothing in the app reads it, so it is read directly. */
    private fun status() = NetworkConnectionUtil::class.java.getDeclaredField("status").apply { isAccessible = true }.get(null)
}
