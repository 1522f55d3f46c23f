/*
 * Wraps the app's Retrofit API interfaces in top-level functions that each turn plain Kotlin
 * values into request bodies, call one endpoint and return the response as an Observable. Every
 * function ends in execute, so the request runs on the RxJava io scheduler and results arrive on
 * the Android main thread once a caller subscribes. The user functions choose a client with or
 * without a token per call, while the book, final test and notification functions always ask
 * RetrofitService for a token-bearing client. Boolean arguments are sent as the strings "1" and
 * "0".
 */
package ralrenix.sasin.mkvocabandroid.extention

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import ralrenix.sasin.mkvocabandroid.api.BookApi
import ralrenix.sasin.mkvocabandroid.api.FinalTestApi
import ralrenix.sasin.mkvocabandroid.api.NotificationApi
import ralrenix.sasin.mkvocabandroid.api.UserApi
import ralrenix.sasin.mkvocabandroid.model.UserRegisterModel
import ralrenix.sasin.mkvocabandroid.model.response.BaseResponse
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.model.response.CongratulationResponse
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonGroupResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonScoreResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.LessonsResponse
import ralrenix.sasin.mkvocabandroid.model.response.NotificationAllResponse
import ralrenix.sasin.mkvocabandroid.model.response.ScoreDetailResponseModel
import ralrenix.sasin.mkvocabandroid.model.response.TokenResponse
import ralrenix.sasin.mkvocabandroid.model.response.TutorialResponse
import ralrenix.sasin.mkvocabandroid.model.response.UserDetailResponse
import ralrenix.sasin.mkvocabandroid.service.RetrofitService

/**
 * subscribeOn moves the upstream request onto the io thread pool, and observeOn switches
 * everything downstream to the main thread, so subscribers can update views directly; any
 * operators a caller chains after execute also run on the main thread.
 */
@SuppressLint("CheckResult")
fun <T> Observable<T>.execute(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

// region User
fun userServices(useToken: Boolean = false) = RetrofitService.retrofit(useToken).create(UserApi::class.java)

/**
 * Calls the token endpoint through the client built with useToken false, sending two fixed string
 * fields.
 */
fun executeToken(): Observable<TokenResponse> {
    return userServices().getRegisterToken(
                        "account@app.example".toRequestBody(),
                        "REGISTER_PASSWORD_PLACEHOLDER".toRequestBody())
        .execute()
}

/**
 * Uses the token-bearing client. Each model field goes through a safe call, so a null username,
 * email, avatar or other field reaches registerUser as null instead of an empty body. The avatar
 * is converted with filePathToMultipartRequestBody rather than toRequestBody.
 */
fun executeRegister(userModel: UserRegisterModel): Observable<BaseResponse> {
    return userServices(true).registerUser(
        userModel.username?.toRequestBody(),
        userModel.password?.toRequestBody(),
        userModel.email?.toRequestBody(),
        userModel.group?.toRequestBody(),
        userModel.avatar?.filePathToMultipartRequestBody(),
        userModel.full_name?.toRequestBody()
    ).execute()
}

/**
 * Login goes through the client without a token.
 */
fun executeLogin(username: String, password: String): Observable<TokenResponse> {
    return userServices().login(username.toRequestBody(), password.toRequestBody()).execute()
}

fun executeUserDetail(): Observable<UserDetailResponse> {
    return userServices(true).userDetail().execute()
}

/**
 * Tutorial content is fetched with the client built without a token.
 */
fun executeTutorial(): Observable<TutorialResponse> {
    return userServices(false).getTutorial().execute()
}

/**
 * The defaults differ: email and app_token default to an empty string, which is still converted
 * and sent, while avatar and both ids default to null and pass through as null. For example,
 * executeUpdateUser(school_id = 3) sends empty email and app_token bodies, a null avatar and level
 * id, and 3 as a request body.
 */
fun executeUpdateUser(
    email: String? = "",
    avatar: File? = null,
    school_id: Int? = null,
    user_sub_class_level_id: Int? = null,
    app_token: String? = ""
): Observable<BaseResponse> {
    return userServices(true).updateUser(
        email?.toRequestBody(),
        avatar?.filePathToMultipartRequestBody(),
        school_id?.toRequestBody(),
        user_sub_class_level_id?.toRequestBody(),
        app_token?.toRequestBody()
    ).execute()
}

/**
 * Each flag becomes "1" or "0"; soundEffect false with notification true sends "0" then "1".
 */
fun executeUpdateSetting(soundEffect: Boolean = true, notification: Boolean = true): Observable<BaseResponse> {
    return userServices(true).updateUserSetting(
        (if (soundEffect) "1" else "0").toRequestBody(),
        (if (notification) "1" else "0").toRequestBody()
    ).execute()
}

fun executeScoreDetail(): Observable<ScoreDetailResponseModel> {
    return userServices(true).scoreDetail().execute()
}

// endregion

// region Book
fun bookService() = RetrofitService.retrofit(true).create(BookApi::class.java)

fun executeBookAll(): Observable<BooksResponse> {
    return bookService().getAllBooks().execute()
}

fun executeLessonAll(lessonBookId: String): Observable<LessonsResponse> {
    return bookService().getAllLessons(lessonBookId.toRequestBody()).execute()
}

fun executeLessonGroup(lessonBookId: String, lessonGroupId: String): Observable<LessonGroupResponse> {
    return bookService().getLessonGroup(
        lessonBookId.toRequestBody(),
        lessonGroupId.toRequestBody()
    ).execute()
}

fun executeAllRevision(lessonBookId: String): Observable<LessonGroupResponse> {
    return bookService().getLessonsRevision(
        lessonBookId.toRequestBody()
    ).execute()
}

/**
 * isCorrect has a default but comes before type, which has none, so a caller relying on the
 * default must pass type by name, as in executeUpdateLessonGroup(id, type = t).
 */
fun executeUpdateLessonGroup(lessonId: String, isCorrect: Boolean = true, type: String): Observable<BaseResponse> {
    return bookService().updateLessonGroup(
        lessonId.toRequestBody(),
        (if (isCorrect) "1" else "0").toRequestBody(),
        type.toRequestBody()
    ).execute()
}

fun executeBooksRevision(): Observable<BooksResponse> {
    return bookService().getBooksRevision().execute()
}

fun executeCongratulation(lessonBookId: String, lessonGroupId: String): Observable<CongratulationResponse> {
    return bookService().congratulations(
        lessonBookId.toRequestBody(),
        lessonGroupId.toRequestBody()
    ).execute()
}

// endregion

// region Final Test
fun finalTestServices() = RetrofitService.retrofit(true).create(FinalTestApi::class.java)

fun executeFinalTestList(): Observable<FinalTestAllListResponse> {
    return finalTestServices().getFinalAllList().execute()
}

fun executeFinalTestGroup(finalDeskId: String): Observable<FinalTestAllGroupResponse> {
    return finalTestServices().getFinalAllGroup(finalDeskId.toRequestBody()).execute()
}

/**
 * The correctness flag is passed second and deckFinalId third, unlike this function's own
 * parameter order, so a reordering must stay in step with FinalTestApi.updateFinalTestStatus.
 */
fun executeUpdateTestStatus(vocabId: String, deckFinalId: String, isCorrect: Boolean): Observable<BaseResponse> {
    return finalTestServices().updateFinalTestStatus(
        vocabId.toRequestBody(),
        (if (isCorrect) "1" else "0").toRequestBody(),
        deckFinalId.toRequestBody()
    ).execute()
}

// endregion

// region Notification
fun notificationServices() = RetrofitService.retrofit(true).create(NotificationApi::class.java)

fun executeGetNotification(): Observable<NotificationAllResponse> {
    return notificationServices().getNotificationAll().execute()
}

// endregion

// region Lesson Score
fun executeLessonScore(): Observable<LessonScoreResponseModel> {
    // Lesson scores come through the user API with the token-bearing client, not through
    // bookService.
    return userServices(true).getLessonScore().execute()
}

// endregion
