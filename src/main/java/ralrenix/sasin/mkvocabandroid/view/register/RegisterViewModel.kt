/*
 * Collects a new user's details over several register steps into one shared UserRegisterModel,
 * then registers and logs that user in. infoFromNameState sets the full name.
 * infoFromCreateUserState adds the credentials and avatar and starts registration. A successful
 * register response triggers a login with the same email and password. A successful login stores
 * the token and posts true to the LiveData returned by isRegisterSuccess. Any error or false
 * status along the chain posts false. Every subscription is added to one CompositeDisposable,
 * which is cleared in onCleared.
 */
package ralrenix.sasin.mkvocabandroid.view.register

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeLogin
import ralrenix.sasin.mkvocabandroid.extention.executeRegister
import ralrenix.sasin.mkvocabandroid.extention.executeToken
import ralrenix.sasin.mkvocabandroid.model.UserRegisterModel

class RegisterViewModel : ViewModel() {

    /**
     * Holds every Rx subscription so onCleared can drop them all at once, which stops callbacks
     * after the ViewModel is gone.
     */
    private val disposable = CompositeDisposable()
    /**
     * The same instance is mutated and returned by each info call, so values from earlier steps
     * are kept for the register request.
     */
    private val userRegisterModel = UserRegisterModel()
    /**
     * Posted with postValue, which is accepted from any thread.
     */
    private val registerResult = MutableLiveData<Boolean>()
    /**
     * Stores the token only when the response carries one; errors are only logged.
     */
    fun executeGuestToken() {
        executeToken().subscribeBy(
            onError = {
                Log.d(javaClass.simpleName, "execute token==> onError: $it")
                it.printStackTrace()
            },
            onNext = {
                Log.d(javaClass.simpleName, "execute token==> onNext: $it")
                it.data?.token?.let { token ->  SharedPreferences.putToken(token)}
            }
        ).addTo(disposable)
    }

    /**
     * Overwrites full_name on every call, e.g. "Ann" and "Lee" give "Ann Lee". An empty last name
     * leaves a trailing space.
     */
    fun infoFromNameState(name : String, lName : String): UserRegisterModel {
        Log.d(javaClass.simpleName, "infoNameState userModel: $userRegisterModel")
        return userRegisterModel
            .apply {
                full_name = "${name} ${lName}"
            }
    }

    /**
     * Registration starts inside this call, so full_name is sent only if infoFromNameState ran
     * before it.
     */
    fun infoFromCreateUserState(
        imagePath: File?, username : String
        , password : String, email : String): UserRegisterModel {
        Log.d(javaClass.simpleName, "infoUserState userModel: $userRegisterModel")
        return userRegisterModel.apply {
            this.username = username
            this.password = password
            this.email = email
            this.avatar = imagePath
            executeRegister()
        }
    }

    private fun executeRegister() {
        Log.d(javaClass.simpleName, "executeRegister userModel: $userRegisterModel")
        // Success needs two calls in sequence: register, then login.
        executeRegister(userRegisterModel).subscribeBy(
            onError = {
                Log.e(javaClass.simpleName, "Register On error: $it")
                registerResult.postValue(false)
            },
            onNext = {
                Log.d(javaClass.simpleName, "Register On next: $it")
                if (it.status == true) {
                    // Login runs only after the server reports the account as created.
                    login()
                } else {
                    registerResult.postValue(false)
                }
            }
        ).addTo(disposable)
    }

    private fun login() {
        executeLogin(userRegisterModel.email.toString(),userRegisterModel.password.toString()).subscribeBy(
            onError = {
                registerResult.postValue(false)
            },
            onNext = {
                if (it.status){
                    // The result is posted before the token is saved.
                    registerResult.postValue(true)
                    SharedPreferences.putToken(it.data?.token.toString())
                } else {
                    registerResult.postValue(false)
                }
            }).addTo(disposable)
    }

    fun isRegisterSuccess(): LiveData<Boolean> {
        return registerResult
    }


    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }

}
