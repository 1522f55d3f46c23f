package ralrenix.sasin.mkvocabandroid.broadcast

import android.content.Context
import android.net.ConnectivityManager

/**
 * Connectivity as NetworkChangeReceiver sees it. The status set here is kept for the process only.
 */
object NetworkConnectionUtil {

    enum class Status { ONLINE, OFFLINE }

    private var status: Status = Status.ONLINE

    /**
     * 0 means no connection (or no context), 1 wifi, 2 mobile, 3 any other connected network.
     */
    fun getConnectivityStatusString(context: Context?): Int {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected) return 0
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }

    fun setStatus(status: Status) {
        this.status = status
    }
}
