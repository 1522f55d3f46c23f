/*
 * Sends setting and school changes to the server through the executeUpdateSetting and
 * executeUpdateUser extensions, keeping each subscription in one CompositeDisposable.
 * executeSetting reads both switch values from SharedPreferences at call time, so callers save
 * first. Errors from both calls are swallowed without feedback.
 */
package ralrenix.sasin.mkvocabandroid.view.setting

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateSetting
import ralrenix.sasin.mkvocabandroid.extention.executeUpdateUser

class SettingViewModel : ViewModel() {
    private val disposable = CompositeDisposable()
    fun clearSharedPreferences() {
        SharedPreferences.clearPreference()
    }

    fun executeUpdateSchool(schoolId: Int, userSubClassLevelId: Int) {
        executeUpdateUser(
            school_id = schoolId,
            user_sub_class_level_id = userSubClassLevelId
        ).subscribeBy(
            onError = {

            },
            onNext = {
                if (it.status == true) {
                    // Set only when the response status is true; a false or null status leaves the
                    // flag unchanged.
                    SharedPreferences.hasSchool = true
                }
            }
        ).addTo(disposable)
    }

    fun executeSetting() {
        executeUpdateSetting(SharedPreferences.isSoundEffectTurnOn(), SharedPreferences.isNotificationTurnOn())
            .subscribeBy(
            onError = {

            },
            onNext = {

            }
        ).addTo(disposable)
    }


}
