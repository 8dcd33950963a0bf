/*
 * Declares the Retrofit endpoints for feeds and their discussion entries. Each endpoint returns an
 * RxJava Single that wraps an ApiResponseBean for one object or an ApiResponseListBean for a page.
 * The companion object builds the Service once through ApiBuild.createApi and caches it, so
 * callers go through getInstance() and subscribe to the returned Single.
 */
package cn.evrilor.data.rx.feed

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

class FeedApi {

    interface Service {
        /**
         * Paths starting with "./" resolve against the base URL's path, while paths starting with
         * "/" replace that path from the host root, so the two styles can reach different
         * prefixes.
         */
        @GET("./feed:feeds/social-page")
        fun getFeed(
            @Query("plazaId") plazaId: Int,
            @Query("sort") sort: String,
            @Query("page") page: Int,
            @Query("size") size: Int
        ): Single<ApiResponseListBean<Feed>>

        /**
         * Same endpoint as getFeed, but each entry of params is sent as its own query parameter,
         * so the caller picks the filters.
         */
        @GET("./feed:feeds/social-page")
        fun searchFeed(
            @QueryMap params: HashMap<String, String>
        ): Single<ApiResponseListBean<Feed>>

        @DELETE("/yst-api/feed:feeds/{id}")
        fun deleteFeed(@Path("id") id: Int): Single<ApiResponseBean<Feed>>

        @GET("/yst-api/feed:feeds/{id}")
        fun getFeedDetail(@Path("id") id: Int): Single<ApiResponseBean<Feed>>

        @GET("./feed:feeds/self-page")
        fun getMyFeed(
            @QueryMap params: HashMap<String, String>
        ): Single<ApiResponseListBean<Feed>>

        @POST("./feed:feeds")
        fun postFeed(
            @Body feedCreateRequest: FeedCreateRequest
        ): Single<ApiResponseBean<Feed>>


        /**
         * The Path value fills {discussContextId} in the URL, and sort, page and size are appended
         * as query parameters.
         */
        @GET("/yst-api/discuss:discusses/{discussContextId}/replies")
        fun getFeedAnswerComment(
            @Path("discussContextId") discussContextId: Int,
            @Query("sort") sort: String,
            @Query("page") page: Int,
            @Query("size") size: Int
        ): Single<ApiResponseListBean<FeedAnswer>>

        @GET("./discuss:discusses/social-page")
        fun getFeedAnswer(
            @Query("belongsTargetId") belongsTargetId: Int,
            @Query("belongsTargetType") belongsTargetType: String,
            @Query("attachRepliesMode") attachRepliesMode: String,
            @Query("sort") sort: String,
            @Query("page") page: Int,
            @Query("size") size: Int
        ): Single<ApiResponseListBean<FeedAnswer>>

        @POST("./discuss:discusses")
        fun postFeedAnswer(
            @Body feedAnswerRequest: FeedAnswerRequest
        ): Single<ApiResponseBean<FeedAnswer>>

        @DELETE("/yst-api/discuss:discusses//{id}")
        fun deleteFeedAnswer(@Path("id") id: Int): Single<ApiResponseBean<FeedAnswer>>

        @POST("/yst-api/discuss:discusses/{discussContextId}/replies")
        fun postFeedAnswerComment(
            @Path("discussContextId") discussContextId: Int,
            @Body answerCommentRequest: AnswerCommentRequest
        ): Single<ApiResponseBean<FeedAnswer>>

    }

    companion object {
        /**
         * Null until the first getInstance call; after that it holds the shared Service.
         */
        private var instance: Service? = null

        /**
         * Builds the Service only when none is cached; each later call returns that same object.
         */
        fun getInstance(): Service {
            if (instance == null) {
                instance = ApiBuild.createApi(Service::class.java)
            }
            return instance!!
        }
    }
}
