/*
 * Retrofit endpoint that fetches all notifications with a parameterless POST.
 */
package ralrenix.sasin.mkvocabandroid.api

import io.reactivex.Observable

import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse

import retrofit2.http.POST

interface NotificationApi {

    @POST("api/Notification/all")
    fun getNotificationAll(
    ): Observable<NotificationAllResponse>


}
