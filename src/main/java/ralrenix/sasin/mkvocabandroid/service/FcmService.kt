/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: each incoming message is logged
 * whole, while a refreshed token is noted without its value.
 */
package ralrenix.sasin.mkvocabandroid.service

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmService : FirebaseMessagingService()
{
	override fun onMessageReceived(message: RemoteMessage)
	{
		super.onMessageReceived(message)
		Log.d(javaClass.simpleName, "message: $message")
	}

	override fun onNewToken(token: String)
	{
		super.onNewToken(token)
		Log.d(javaClass.simpleName, "token refreshed")
	}
}
