// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (the real client only talks
// to Google's servers, which can't be had here). The stand-in FirebaseRemoteConfig reads a local
// file, so the two settings the app sets have no effect and are not kept.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    @Suppress("UNUSED_PARAMETER")
    class Builder {
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = this

        fun setFetchTimeoutInSeconds(seconds: Long): Builder = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
