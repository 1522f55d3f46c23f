/*
 * Key names for stored preferences, read and written through the SharedPreferences wrapper; each
 * key is one saved value, so renaming a string orphans what is already saved.
 */
package ralrenix.sasin.mkvocabandroid.constant

const val PREF_TOKEN = "PREF_TOKEN"
/**
 * The stored key string differs from the constant's name, and changing it would lose tutorial
 * state already saved under the old key.
 */
const val PREF_IS_ALREADY_VIEW_TUTORIAL = "PREF_IS_FIRST_TIME_USAGE"
const val PREF_HAS_NEW_NOTIFICATION = "PREF_HAS_NEW_NOTIFICATION"
const val PREF_SOUND_EFFECT = "PREF_SOUND_EFFECT"
const val PREF_LOGGED_IN = "PREF_LOGGED_IN"
const val PREF_NOTIFICATION = "PREF_NOTIFICATION"
const val PREF_EXERCISE_COLLECT_WORD = "PREF_EXERCISE_COLLECT_WORD"
const val PREF_HAS_SCHOOL_AND_CLASSROOM = "PREF_HAS_SCHOOL_AND_CLASSROOM"
const val PREF_UUID = "PREF_UUID"
