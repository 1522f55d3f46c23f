/*
 * Maps each connectivity-change broadcast to an ONLINE or OFFLINE status in NetworkConnectionUtil.
 * MKApplication registers it at startup.
 */
package ralrenix.sasin.mkvocabandroid.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver: BroadcastReceiver() {
    override fun onReceive(
        context: Context?, intent: Intent?
    ) {
        val status: Int = NetworkConnectionUtil.getConnectivityStatusString(context)
        // Broadcasts with other actions are ignored, and any nonzero status code counts as online.
        if ("android.net.conn.CONNECTIVITY_CHANGE" == intent?.action) {
            // 0 means no connection
            if (status == 0) {
                NetworkConnectionUtil.setStatus(NetworkConnectionUtil.Status.OFFLINE)
            } else {
                NetworkConnectionUtil.setStatus(NetworkConnectionUtil.Status.ONLINE)
            }
        }
    }
}
