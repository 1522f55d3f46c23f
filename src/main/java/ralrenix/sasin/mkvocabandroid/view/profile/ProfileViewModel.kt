/*
 * Fetches a user's profile, score details and lesson scores, and sends avatar, school and setting
 * updates. Results reach the UI as read-only LiveData. Every request adds its subscription to one
 * CompositeDisposable, which is cleared in onCleared. A successful avatar or school update calls
 * executeProfile again, so observers of profile() receive the refreshed user. executeProfile also
 * sets qrUrl and SharedPreferences.hasSchool.
 */
package ralrenix.sasin.mkvocabandroid.view.profile

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeLessonScore
import ralrenix.sasin.mkvocabandroid.extention.executeScoreDetail
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateSetting
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateUser
import ralrenix.sasin.mkvocabandroid.extention.executeUserDetail
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.UserDetailResponse

class ProfileViewModel : ViewModel() {

    /**
     * Written with postValue, which can be called from any thread; if several values are posted
     * before the main thread runs, observers see only the last one.
     */
    private val profileLiveData = MutableLiveData<UserDetailResponse.Data.User>()
    private val disposable: CompositeDisposable = CompositeDisposable()
    private val scoreData = MutableLiveData<List<ScoreDetailResponseModel.Data>>()
    private val lessonScoreData = MutableLiveData<List<LessonScoreResponseModel.Data.Lesson>>()
    /**
     * Only changes after a profile response with status true, so it keeps its old value until
     * then.
     */
    var qrUrl = ""

    fun executeProfile() {
        executeUserDetail()
            .subscribeBy(
                onNext = {
                    if (it.status == true) {
                        profileLiveData.postValue(it.data?.user)
                        // A missing user or QR field gives "" rather than null.
                        qrUrl = it.data?.user?.qr_code_score.orEmpty()
                        // True only when school_name is non-null and contains a non-whitespace
                        // character; a null or blank name gives false.
                        SharedPreferences.hasSchool = !it.data?.user?.school_name.isNullOrBlank()
                    }
                },
                onError = {

                }
            ).addTo(disposable)
    }

    fun getAllLessonScore() {
        executeLessonScore()
            .subscribeBy(
                onNext = {
                    lessonScoreData.postValue(it.data?.lesson)
                },
                onError = {

                }
            ).addTo(disposable)
    }

    fun scoreDetail() {
        executeScoreDetail()
            .subscribeBy(
                onNext = {
                    if (it.status == true) {
                        scoreData.postValue(it.data)
                    }
                },
                onError = {

                }
            ).addTo(disposable)
    }

    fun executeUpdateUserImageProfile(path: File) {
        executeUpdateUser(avatar = path)
            .subscribeBy(
                onNext = {
                    if (it.status == true) {
                        // Re-fetches the user so the new avatar reaches profile() observers and
                        // qrUrl and hasSchool are updated again.
                        executeProfile()
                    }
                },
                onError = {

                }
            ).addTo(disposable)
    }

    fun executeUpdateSchool(schoolId: Int, userSubClassLevelId: Int) {
        executeUpdateUser(school_id = schoolId, user_sub_class_level_id = userSubClassLevelId)
            .subscribeBy(
                onNext = {
                    if (it.status == true) {
                        executeProfile()
                    }
                },
                onError = {

                }
            ).addTo(disposable)
    }

    fun executeSetting() {
        // Both toggles are read at call time, so the preferences must already be saved before this
        // is called.
        executeUpdateSetting(
            soundEffect = SharedPreferences.isSoundEffectTurnOn(),
            notification = SharedPreferences.isNotificationTurnOn()
        )
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    Log.e(this::class.java.simpleName,Unit.toString())
                },
                onNext = {
                    Log.d(this::class.java.simpleName, it.status.toString())
                }
            ).addTo(disposable)
    }

    fun profile(): LiveData<UserDetailResponse.Data.User> {
        return profileLiveData
    }

    fun scoreResult(): LiveData<List<ScoreDetailResponseModel.Data>> {
        return scoreData
    }

    fun lessonScoreResult(): LiveData<List<LessonScoreResponseModel.Data.Lesson>> {
        return lessonScoreData
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every pending subscription, so no callback posts into LiveData after
        // the ViewModel is gone.
        disposable.clear()
    }
}
