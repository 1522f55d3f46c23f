// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The real client only fetches from
// Google's servers, which can't be had here. This one reads its values from the JSON file
// /remote_config.json on the class path, or from the file named by the system property
// "firebase.remote.config". Only the members the app calls are here.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var activeValues: Map<String, String> = emptyMap()

    // The values come from a local file, so the fetch settings change nothing.
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    /** Reads the file on a background thread and activates its values. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        thread(isDaemon = true) {
            val values = HashMap<String, String>()
            try {
                val json = JSONObject(readConfigText())
                // A nested object or array is handed over as its JSON text.
                for (key in json.keys()) values[key] = json.get(key).toString()
            } catch (e: Exception) {
                source.setException(e)
                return@thread
            }
            activeValues = values
            source.setResult(true)
        }
        return source.task
    }

    /** Unknown keys give "". */
    fun getValue(key: String): FirebaseRemoteConfigValue =
            FirebaseRemoteConfigValue(activeValues[key] ?: "")

    private fun readConfigText(): String {
        val path = System.getProperty(CONFIG_PROPERTY)
        if (!path.isNullOrBlank()) return File(path).readText()
        val stream = FirebaseRemoteConfig::class.java.getResourceAsStream(CONFIG_RESOURCE)
                ?: throw IllegalStateException("$CONFIG_RESOURCE is not on the class path")
        return stream.bufferedReader().use { it.readText() }
    }

    companion object {
        private const val CONFIG_PROPERTY = "firebase.remote.config"
        private const val CONFIG_RESOURCE = "/remote_config.json"

        private val sharedInstance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = sharedInstance
    }
}
