/*
 * Declares the Retrofit endpoints for news lists, search and collecting, and each endpoint returns
 * an RxJava Single that wraps a response bean. The companion object builds one Service through
 * ApiBuild on first use and returns that same object on every later read. Callers such as
 * NewsRepository therefore go through instance rather than building their own Service.
 */
package cn.evrilor.data.rx.news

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
import retrofit2.http.QueryMap

class NewsApi {
    interface Service {
        /**
         * The "./" paths resolve against the base URL that ApiBuild sets. getNewsList and
         * searchNews hit this same endpoint and differ only in their query maps.
         */
        @GET("./news:news")
        fun getNewsList(@QueryMap data: HashMap<String,String>): Single<ApiResponseListBean<News?>>
        @GET("./news:news")
        fun searchNews(@QueryMap data: HashMap<String,String>): Single<ApiResponseListBean<News?>>
        @GET("./news:collect?")
        fun getCollectNews(@QueryMap data: HashMap<String,String>): Single<ApiResponseListBean<UserCollect?>>
        @POST("./news:collect")
        fun collectNews(@Body data: CollectNewsRequest): Single<ApiResponseBean<News?>>
        /**
         * Unlike the "./" paths, this path starts with a slash, so Retrofit resolves it from the
         * host root and ignores any path segment in the base URL.
         */
        @DELETE("/bbjj-api/news:collect/{id}")
        fun deleteCollect(@Path(value = "id", encoded = true) id :Int): Single<ApiResponseBean<News?>>
    }

    companion object {
        /**
         * Set on the first read of instance and kept after that, so later reads skip ApiBuild.
         */
        private var api: Service? = null
        val instance: Service
            get() {
                if (api == null) {
                    api = ApiBuild.createApi(Service::class.java)
                }
                return api!!
            }
    }
}
