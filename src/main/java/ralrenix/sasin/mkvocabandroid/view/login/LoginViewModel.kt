/*
 * Performs a two-step login and reports the outcome through one Boolean LiveData. login sends the
 * credentials. A successful response carrying a token stores the token and starts a user-detail
 * request. That request's settings are copied into SharedPreferences before true is posted. Errors
 * and status false post false at either step. Every subscription joins one CompositeDisposable,
 * which is cleared with the view model.
 */
package ralrenix.sasin.mkvocabandroid.view.login

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeLogin
import ralrenix.sasin.mkvocabandroid.extention.executeUserDetail

class LoginViewModel : ViewModel() {

    private val dispose: CompositeDisposable = CompositeDisposable()
    /**
     * Written only with postValue, which may be called from any thread; the fragment reads it
     * through getLoggedInAuthorize.
     */
    private val loginLiveData = MutableLiveData<Boolean>()

    fun login(username: String, password: String) {
        executeLogin(username, password).subscribeBy(
            onError = {
                it.printStackTrace()
                loginLiveData.postValue(false)
            },
            onNext = {
                Log.d(javaClass.simpleName.toString(), "Token response: $it")
                if (it.status == true) {
                    // Only a non-null token moves on to the detail request; a null token posts
                    // nothing here.
                    it.data?.token?.let { token -> loggedInSuccess(token) }
                } else if (it.status == false) {
                    loginLiveData.postValue(false)
                }
            }
        )
            .addTo(dispose)
    }

    private fun getUserDetail() {
        executeUserDetail().subscribeBy(
            onError = {
                loginLiveData.postValue(false)
                it.printStackTrace()
            },
            onNext = {
                if (it.status == true) {
                    // A null user or a blank or missing school name both give false.
                    SharedPreferences.hasSchool = !(it.data?.user?.school_name.isNullOrBlank())
                    // The flags arrive as strings: only "1" turns a setting on, and any other
                    // value or null turns it off.
                    SharedPreferences.setNotificationTurnOn(it.data?.user?.is_notification == "1")
                    SharedPreferences.setSoundEffectTurnOn(it.data?.user?.is_sound_effect == "1")
                    loginLiveData.postValue(true)
                } else if (it.status == false) {
                    loginLiveData.postValue(false)
                }
            }
        )
            .addTo(dispose)
    }

    fun setLogin(loggedIn: Boolean = true) {
        // toMainActivity relies on the default true; passing false clears the flag.
        SharedPreferences.isLoggedIn = loggedIn
    }

    fun getLoggedInAuthorize(): LiveData<Boolean> {
        return loginLiveData
    }

    private fun loggedInSuccess(token: String) {
        SharedPreferences.putToken(token)
        getUserDetail()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes in-flight requests, so no callback posts after the view model is gone.
        dispose.clear()
    }
}
