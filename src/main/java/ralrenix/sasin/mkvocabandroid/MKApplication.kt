/*
 * Application entry point that keeps a static reference to itself, initialises the preferences
 * wrapper and registers a connectivity receiver when the process starts. Multidex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package ralrenix.sasin.mkvocabandroid

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import ralrenix.sasin.mkvocabandroid.broadcast.NetworkChangeReceiver
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences

class MKApplication : MultiDexApplication() {
    companion object {
        /**
         * Assigned only in onCreate, so reading appContext before then throws for an uninitialised
         * lateinit.
         */
        private lateinit var instance: MKApplication

        // application context of the running instance
        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext
    }

    val networkReceiver: NetworkChangeReceiver = NetworkChangeReceiver()

    override fun onCreate() {
        super.onCreate()
        instance = this
        SharedPreferences.init(this)
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver is registered on the application, so it receives connectivity broadcasts
        // while the process runs.
        registerReceiver(networkReceiver, filter)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
