/*
 * Retrofit endpoints for user accounts, settings, scores and tokens, each a POST returning an
 * RxJava Observable. Text fields go as multipart RequestBody parts. Avatars go as a prebuilt
 * MultipartBody.Part that carries its own part name and file name. Two methods call the same token
 * path and differ only in whether their parameters may be null.
 */
package ralrenix.sasin.mkvocabandroid.api

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import ralrenix.sasin.mkvocabandroid.model.response.BaseResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.TokenResponse
import ralrenix.sasin.mkvocabandroid.model.response.TutorialResponse
import ralrenix.sasin.mkvocabandroid.model.response.UserDetailResponse

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserApi {
    /**
     * The avatar annotation has no name, so the caller's MultipartBody.Part must supply the part
     * name itself. Any nullable part can be passed as null to leave it out.
     */
    @Multipart
    @POST("api/user/add")
    fun registerUser(@Part("username") username: RequestBody?,
                     @Part("password") password: RequestBody?,
                     @Part("email") email: RequestBody?,
                     @Part("group") group: RequestBody?,
                     @Part avatar: MultipartBody.Part?,
                     @Part("full_name") full_name: RequestBody?
    ): Observable<BaseResponse>

    /**
     * A null argument drops that field from the request, so a caller can send only the values it
     * changes.
     */
    @Multipart
    @POST("api/user/update")
    fun updateUser(@Part("email") email: RequestBody?,
                   @Part avatar: MultipartBody.Part?,
                   @Part("school_id") school_id: RequestBody?,
                   @Part("user_sub_class_level_id") user_sub_class_level_id: RequestBody?,
                   @Part("app_token") app_token: RequestBody?
    ): Observable<BaseResponse>

    /**
     * No parameter identifies the user, so the request itself must carry whatever the server uses
     * to pick the account.
     */
    @POST("api/user/detail")
    fun userDetail(): Observable<UserDetailResponse>


    @POST("api/user/tutorial")
    fun getTutorial(): Observable<TutorialResponse>

    @Multipart
    @POST("api/user/update_setting")
    fun updateUserSetting(@Part("sound_effect") sound_effect: RequestBody?,
                          @Part("notification") notification: RequestBody?
    ): Observable<BaseResponse>


    @POST("api/scores/detail")
    fun scoreDetail(): Observable<ScoreDetailResponseModel>

    @POST("api/scores/get_lesson_score")
    fun getLessonScore(): Observable<LessonScoreResponseModel>


    /**
     * Uses the same path and part names as getRegisterToken, but this variant accepts null parts.
     */
    @Multipart
    @POST("api/user/request_token")
    fun login(@Part("username") username: RequestBody?,
              @Part("password") password: RequestBody?
    ): Observable<TokenResponse>

    /**
     * Sends the same request as login, but its non-null parameters stop callers from omitting the
     * username or password.
     */
    @Multipart
    @POST("api/user/request_token")
    fun getRegisterToken(@Part("username") username: RequestBody,
                         @Part("password") password: RequestBody
    ): Observable<TokenResponse>

}
