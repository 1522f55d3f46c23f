// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (the real client only talks to
// Google's servers, which can't be had here). It holds one value read by FirebaseRemoteConfig.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String) {

    fun asString(): String = value
}
