/*
 * Wraps one private Android preferences file behind static-style accessors. init must run first
 * with any Context; it keeps the application context, and every getter or setter goes through
 * moduleContext, preferences() and prefEdit(). Flags default to false unless a default is given,
 * strings default to "", and writes use apply.
 */
package ralrenix.sasin.mkvocabandroid.database

import android.content.Context
import ralrenix.sasin.mkvocabandroid.constant.PREF_HAS_NEW_NOTIFICATION
import ralrenix.sasin.mkvocabandroid.constant.PREF_HAS_SCHOOL_AND_CLASSROOM
import ralrenix.sasin.mkvocabandroid.constant.PREF_IS_ALREADY_VIEW_TUTORIAL
import ralrenix.sasin.mkvocabandroid.constant.PREF_LOGGED_IN
import ralrenix.sasin.mkvocabandroid.constant.PREF_NOTIFICATION
import ralrenix.sasin.mkvocabandroid.constant.PREF_SOUND_EFFECT
import ralrenix.sasin.mkvocabandroid.constant.PREF_TOKEN
import ralrenix.sasin.mkvocabandroid.constant.PREF_UUID
import java.util.UUID

class SharedPreferences {

    companion object {

        /**
         * Volatile, together with the synchronized init, makes the stored context visible to
         * threads that read moduleContext later.
         */
        @Volatile
        private var applicationContext: Context? = null

        val moduleContext: Context
            /**
             * checkNotNull throws IllegalStateException when init has not run, so every accessor
             * below fails before init.
             */
            @JvmStatic get() =
                checkNotNull(applicationContext)

        @Synchronized
        @JvmStatic fun init(context: Context?) {
            if (context == null) throw IllegalArgumentException("Non-null context required.")
            // The application context lives as long as the process, so the static field does not
            // hold on to a caller's Activity.
            applicationContext = context.applicationContext
        }

        val token: String
            get() = getString(PREF_TOKEN)

        fun putToken(token: String) {
            putString(PREF_TOKEN, token)
        }

        val isAlreadyViewTutorial: Boolean
            get() = getBoolean(PREF_IS_ALREADY_VIEW_TUTORIAL)

        fun setAlreadyViewTutorial(viewed: Boolean = true) {
            putBoolean(PREF_IS_ALREADY_VIEW_TUTORIAL, viewed)
        }

        var isLoggedIn
            get() = getBoolean(PREF_LOGGED_IN)
            set(loggedIn) = putBoolean(PREF_LOGGED_IN, loggedIn)

        /**
         * Java callers see hasNewNotification() instead of getHasNewNotification().
         */
        @get:JvmName("hasNewNotification")
        var hasNewNotification
            get() = getBoolean(PREF_HAS_NEW_NOTIFICATION, false)
            set(state) = putBoolean(PREF_HAS_NEW_NOTIFICATION, state)

        /**
         * Sound effects and notifications count as on until the user saves false.
         */
        fun isSoundEffectTurnOn() = getBoolean(PREF_SOUND_EFFECT, true)
        fun setSoundEffectTurnOn(state: Boolean) = putBoolean(PREF_SOUND_EFFECT, state)

        fun isNotificationTurnOn() = getBoolean(PREF_NOTIFICATION, true)
        fun setNotificationTurnOn(state: Boolean) = putBoolean(PREF_NOTIFICATION, state)

        @get:JvmName("hasSchool")
        var hasSchool
            get() = getBoolean(PREF_HAS_SCHOOL_AND_CLASSROOM)
            set(state) = putBoolean(PREF_HAS_SCHOOL_AND_CLASSROOM, state)

        fun getUUID(): String {
            // Blank means no UUID stored yet, since getString turns a missing key into "".
            return if (getString(PREF_UUID).isNotBlank()) getString(PREF_UUID)
            else {
                // The first call generates and saves a random UUID; later calls return it until
                // clearPreference wipes it.
                val uuid = createUUID()
                putUUID(uuid)
                uuid
            }
        }

        private fun putUUID(uuid: String) {
            putString(PREF_UUID, uuid)
        }

        private fun createUUID(): String {
            return UUID.randomUUID().toString()
        }

        private fun getInt(key: String): Int {
            return preferences().getInt(key, 0)
        }

        private fun putInt(key: String, value: Int) {
            prefEdit().putInt(key, value).apply()
        }

        private fun getLong(key: String): Long {
            return preferences().getLong(key, 0)
        }

        private fun putLong(key: String, value: Long) {
            prefEdit().putLong(key, value).apply()
        }

        private fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
            return preferences().getBoolean(key, defaultValue)
        }

        private fun putBoolean(key: String, value: Boolean) {
            // apply updates memory at once and writes to disk in the background, reporting no
            // failure.
            prefEdit().putBoolean(key, value).apply()
        }

        private fun getString(key: String): String {
            // Both a missing key and a stored null come back as "".
            return preferences().getString(key, "") ?: ""
        }

        private fun putString(key: String, value: String) {
            prefEdit().putString(key, value).apply()
        }

        /**
         * This removes every key, including token, login state and UUID, so the next getUUID makes
         * a new one.
         */
        fun clearPreference() {
            prefEdit().clear().apply()
        }

        private fun removePreference(key: String) {
            prefEdit().remove(key).apply()
        }

        private fun preferences(): android.content.SharedPreferences {
            return moduleContext.getSharedPreferences("MK_preference", Context.MODE_PRIVATE)
        }

        private fun prefEdit(): android.content.SharedPreferences.Editor {
            return preferences().edit()
        }
    }
}
