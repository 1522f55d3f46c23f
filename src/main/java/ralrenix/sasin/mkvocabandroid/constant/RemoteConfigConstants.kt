/*
 * Keys for reading values from remote configuration, one per setting.
 */
package ralrenix.sasin.mkvocabandroid.constant

const val REMOTE_NEXT_EXERCISE_INTERVAL = "remote_next_exercise_interval"
const val REMOTE_APP_VALIDATE = "remote_app_validate"
