/*
 * Runs the splash screen's start-up checks and passes their results to the screen through three
 * LiveData streams: the remote app-validation model, a progress text and a launch flag.
 * accessValidation reads a JSON value from Firebase Remote Config into appStatus.
 * validateInstanceId fetches the instance token and sends it to the server only when a stored
 * login token exists. checkUserStatus either loads the user detail or reports that no one is
 * logged in. Network calls are Rx subscriptions kept in one CompositeDisposable, which is cleared
 * in onCleared, and every update uses postValue, which can be called from any thread.
 */
package ralrenix.sasin.mkvocabandroid.view.splashscreen

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateUser
import ralrenix.sasin.mkvocabandroid.extention.executeUserDetail
import ralrenix.sasin.mkvocabandroid.extention.splitAsIntArray
import ralrenix.sasin.mkvocabandroid.model.RemoteAppValidateModel

class SplashScreenViewModel: ViewModel() {

    /**
     * Collects every Rx subscription started here so that onCleared can dispose of them together.
     */
    private val disposable = CompositeDisposable()
    /**
     * Becomes true once the user detail returns with status true, and false when no one is logged
     * in or the server rejects the user; it is read through userState.
     */
    private var launchLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val appStatusData: MutableLiveData<RemoteAppValidateModel> = MutableLiveData()
    private val statusTextData: MutableLiveData<String> = MutableLiveData()

    fun accessValidation(remoteConfig: FirebaseRemoteConfig) {
        var validateModel: RemoteAppValidateModel? = null
        // The listener reads the value even when the fetch fails: the failure is only logged, and
        // whatever value Remote Config then holds is still parsed and posted.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful)
                        Log.e(this::class.java.simpleName, "remote config false: ${task.exception}")
                    val appValidateJson = remoteConfig.getValue("remote_app_validate").asString()
                    Log.d(this::class.java.simpleName, "appValidateJson: $appValidateJson")
                    // A blank value posts null, so observers of appStatus must handle a missing
                    // model.
                    if (appValidateJson.isBlank()) {
                        validateModel = null
                    } else {
                        validateModel = Gson().fromJson(appValidateJson, RemoteAppValidateModel::class.java)
                    }
                    Log.d(this::class.java.simpleName, "validateModel: $validateModel")
                    appStatusData.postValue(validateModel)
                }
    }

    /**
     * Compares the given minimum with the fixed current version 2.0.0 part by part and returns
     * false only when the current version is older. Example: for "2.1.0" the majors are equal and
     * minor 1 > 0, so the second clause holds and the result is false. For "1.9.9" the major is
     * lower, no clause holds and the result is true. The minimum must split into at least two
     * numbers, since index 1 is read.
     */
    fun isNotLowerThanMinimumVersion(minimumVersion: String): Boolean {
        val minimumVersionExtract = minimumVersion.splitAsIntArray()
        val currentVersionExtract = "2.0.0".splitAsIntArray()
        val expectMajor: Boolean = minimumVersionExtract.first() <= currentVersionExtract.first()
        val expectMinor: Boolean = minimumVersionExtract[1] <= currentVersionExtract[1]
        val expectPatch: Boolean = minimumVersionExtract.last() <= currentVersionExtract.last()
        val allMajor: Boolean = minimumVersionExtract.first() == currentVersionExtract.first()
        val allMinor: Boolean = minimumVersionExtract[1] == currentVersionExtract[1]

        return !((allMajor && allMinor && !expectPatch) || (allMajor && !expectMinor) || !expectMajor)

    }

    fun validateInstanceId() {
        // On failure nothing is sent; on success the token, which may be null, goes to
        // updateTokenToServer.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                    override fun onComplete(task: Task<InstanceIdResult?>) {
                        if (!task.isSuccessful) {
                            Log.w(this@SplashScreenViewModel.javaClass.simpleName, "getInstanceId failed", task.exception)
                            return
                        }
                        // Get new Instance ID token
                        val token = task.result?.token

                        updateTokenToServer(token)
                        Log.d(this@SplashScreenViewModel.javaClass.simpleName, "current instanceId: $token")
                    }
                })
    }

    fun checkUserStatus() {
        statusTextData.postValue("validate user status")
        Log.d(this::class.java.simpleName, "===> isLoggedIn: ${SharedPreferences.isLoggedIn}")
        // Logged-in users are checked against the server before launch is decided; everyone else
        // gets false at once.
        if (SharedPreferences.isLoggedIn) {
//           valid access token
            getUserDetail()
        } else
            launchLiveData.postValue(false)
    }

    private fun updateTokenToServer(token: String?) {
        // A blank stored login token means there is no session, so the instance token is not sent.
        if (SharedPreferences.token.isBlank()) {
            statusTextData.postValue("user is not logged in")
        } else {
            statusTextData.postValue("update user token")
            executeUpdateUser(app_token = token)
                    .subscribeBy(
                            onError = {
                                statusTextData.postValue("ERROR")
                                it.printStackTrace()
                            },
                            onNext = {
                                statusTextData.postValue(it.message.toString())
                                Log.d(this::class.java.simpleName, "token updated: $it")
                            }
                    )
                    .addTo(disposable)
        }
    }

    fun statusTextResult() = statusTextData

    private fun getUserDetail() {
        statusTextData.postValue("check user detail")
        executeUserDetail()
                .subscribeBy(
                        onError = {
                            statusTextData.postValue("ERROR")
                            it.printStackTrace()
                        },
                        onNext = {
                            statusTextData.postValue(it.message)
                            when (it.status) {
                                true -> {
                                    // These flags arrive as strings and only "1" counts as on, so
                                    // a missing user or field turns the setting off.
                                    SharedPreferences.setNotificationTurnOn(it.data?.user?.is_notification == "1")
                                    SharedPreferences.setSoundEffectTurnOn(it.data?.user?.is_sound_effect == "1")
                                    SharedPreferences.hasSchool = !it.data?.user?.school_name.isNullOrBlank()
                                    // Comparing with true turns a null flag into false.
                                    SharedPreferences.hasNewNotification = it.data?.user?.have_new_notifications == true
                                    launchLiveData.postValue(true)
                                }
                                false -> {
                                    // The server rejected the user, so stored data is wiped and
                                    // the login flag is reset before launch is reported as false.
                                    SharedPreferences.clearPreference()
                                    SharedPreferences.isLoggedIn = false
                                    launchLiveData.postValue(false)
                                }
                            }
                        }
                )
                .addTo(disposable)
    }

    fun userState(): LiveData<Boolean> = launchLiveData

    fun appStatus(): LiveData<RemoteAppValidateModel> = appStatusData

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
