/*
 * Retrofit interface for the book and lesson endpoints. Each one is a POST whose reply arrives as
 * a typed RxJava Observable. Endpoints that take arguments send them as multipart form parts built
 * from RequestBody values, and the two book calls send no parameters. Paths are relative, so they
 * resolve against the base URL of the Retrofit instance that creates this interface.
 */
package ralrenix.sasin.mkvocabandroid.api

import io.reactivex.Observable

import okhttp3.RequestBody

import ralrenix.sasin.mkvocabandroid.model.response.BaseResponse
import ralrenix.sasin.mkvocabandroid.model.response.BooksResponse
import ralrenix.sasin.mkvocabandroid.model.response.CongratulationResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonGroupResponse
import ralrenix.sasin.mkvocabandroid.model.response.LessonsResponse

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface BookApi {

    @POST("api/books/all")
    fun getAllBooks(): Observable<BooksResponse>

    @POST("api/books/all_revision")
    fun getBooksRevision(): Observable<BooksResponse>

    /**
     * The book ID travels as a multipart part, so the caller must wrap it in a RequestBody, for
     * example one holding the ID as text.
     */
    @Multipart
    @POST("api/lessons/all")
    fun getAllLessons(@Part("lesson_book_id") lesson_book_id: RequestBody
    ): Observable<LessonsResponse>

    //get data lesson group by book ID
    @Multipart
    @POST("api/lessons/group")
    fun getLessonGroup(@Part("lesson_book_id") lesson_book_id: RequestBody,
                       @Part("lesson_group_id") lesson_group_id: RequestBody): Observable<LessonGroupResponse>


    //get data lesson group by book ID for revision
    @Multipart
    @POST("api/lessons/all_revision")
    fun getLessonsRevision(@Part("lesson_book_id")lesson_book_id: RequestBody
    ): Observable<LessonGroupResponse>

    /**
     * Posts a score for one lesson, with lesson_id, score and type each as its own text part; the
     * reply is only a BaseResponse.
     */
    @Multipart
    @POST("api/lessons/update")
    fun updateLessonGroup(@Part("lesson_id") lesson_id: RequestBody,
                          @Part("score") score: RequestBody,
                          @Part("type") type: RequestBody
    ): Observable<BaseResponse>


    /**
     * Takes the same book and group parts as getLessonGroup but returns a CongratulationResponse,
     * whose Data is what CongratulationDialog displays.
     */
    @Multipart
    @POST("api/lessons/congratulations")
    fun congratulations(@Part("lesson_book_id") lesson_book_id: RequestBody,
                        @Part("lesson_group_id") lesson_group_id: RequestBody): Observable<CongratulationResponse>
}
