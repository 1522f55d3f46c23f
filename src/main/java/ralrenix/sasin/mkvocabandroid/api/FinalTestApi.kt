/*
 * Retrofit endpoints for final tests: listing all decks, fetching the groups of one deck, and
 * posting a score for one vocabulary item. Every parameter is a nullable multipart part, and
 * Retrofit leaves a null part out of the request.
 */
package ralrenix.sasin.mkvocabandroid.api

import io.reactivex.Observable

import okhttp3.RequestBody

import ralrenix.sasin.mkvocabandroid.model.response.BaseResponse
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllGroupResponse
import ralrenix.sasin.mkvocabandroid.model.response.FinalTestAllListResponse

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FinalTestApi {
    @POST("api/FinalTest/all_list")
    fun getFinalAllList(
            ): Observable<FinalTestAllListResponse>

    @Multipart
    @POST("api/FinalTest/all_group")
    fun getFinalAllGroup(@Part("final_deck_id") final_deck_id: RequestBody?
    ): Observable<FinalTestAllGroupResponse>

    /**
     * The deck part is named deck_final_id here but final_deck_id in getFinalAllGroup, so the
     * names are not interchangeable.
     */
    @Multipart
    @POST("api/FinalTest/update")
    fun updateFinalTestStatus(@Part("vocab_id") vocab_id: RequestBody?,
                              @Part("score") score: RequestBody?,
                              @Part("deck_final_id") deck_final_id: RequestBody?
                                ): Observable<BaseResponse>


}
