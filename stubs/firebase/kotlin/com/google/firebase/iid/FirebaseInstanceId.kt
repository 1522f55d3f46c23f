// Stand-in for Firebase Instance ID's FirebaseInstanceId (the real client only talks to Google's
// servers, which can't be had here). Its token is a random UUID, the same for the whole process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID
import kotlin.concurrent.thread

class FirebaseInstanceId private constructor() {

    private val result = InstanceIdResult(UUID.randomUUID().toString())

    /** Completes on a background thread, as the real one does. */
    val instanceId: Task<InstanceIdResult?>
        get() {
            val source = TaskCompletionSource<InstanceIdResult?>()
            thread(isDaemon = true) { source.setResult(result) }
            return source.task
        }

    companion object {
        private val sharedInstance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = sharedInstance
    }
}
