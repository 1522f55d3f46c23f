/*
 * Loads the exercise timing from Firebase Remote Config, with a 60-second minimum fetch interval
 * and a 10-second fetch timeout. When fetchAndActivate completes, successfully or not, the
 * listener parses a JSON value into ExerciseTimeIntervalModel and writes nextIntervalTime and
 * skipEnableTime on the activity.
 */
package ralrenix.sasin.mkvocabandroid.view.exercise

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import ralrenix.sasin.mkvocabandroid.model.ExerciseTimeIntervalModel

fun ExerciseActivity.fetchRemoteConfig() {
    val ref = FirebaseRemoteConfig.getInstance()

    val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(60 * 1)
            .setFetchTimeoutInSeconds(10)
            .build()

    // The settings call is asynchronous and is not awaited before the fetch starts.
    ref.setConfigSettingsAsync(remoteConfigSettings)
    ref.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            // A failed fetch is only logged, and reading goes on with whatever values are
            // currently active.
            if (!task.isSuccessful) {
                Log.e(this@fetchRemoteConfig.javaClass.simpleName, "remote config false: ${task.exception}")
            }

            Log.d("getValue", "===================> ${ref.getValue("remote_next_exercise_interval").asString()}")

            val intervalJson = ref.getValue("remote_next_exercise_interval").asString()
            val timeIntervalModel =
                    if (intervalJson.isBlank())
                        null
                    else
                        Gson().fromJson(intervalJson, ExerciseTimeIntervalModel::class.java)


            Log.d("timeIntervalModel", "===================> $timeIntervalModel")

            // Each field falls back separately, so a JSON with only next_exercise_time keeps a
            // 4000 ms skip time.
            val nextIntervalTimeTemp = timeIntervalModel?.next_exercise_time ?: 5000L
            val skipEnableTimeTemp = timeIntervalModel?.skip_enable_time ?: 4000L

            // For example, {6000, 2000} is applied, {4000, 4000} is applied, and {3000, 4000} is
            // rejected, leaving both fields unchanged.
            if (skipEnableTimeTemp <= nextIntervalTimeTemp) {
                this@fetchRemoteConfig.nextIntervalTime = nextIntervalTimeTemp
                this@fetchRemoteConfig.skipEnableTime = skipEnableTimeTemp
            }

        }
    })

    // This is assigned at once, before the listener runs, so the stored instance may not hold
    // fetched values yet.
    remoteConfig = ref
}
