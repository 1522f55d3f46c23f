// Stand-in for Firebase Instance ID's InstanceIdResult (the real client only talks to Google's
// servers, which can't be had here). It carries the token FirebaseInstanceId hands out.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val token: String)
