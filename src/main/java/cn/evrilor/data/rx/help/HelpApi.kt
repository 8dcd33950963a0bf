/*
 * Declares the Retrofit endpoint that fetches a paged help list. The companion builds one Service
 * through ApiBuild on first use and returns that same instance on later calls.
 */
package cn.evrilor.data.rx.help

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.QueryMap

class HelpApi {

    interface Service {

        /**
         * The leading "./" makes Retrofit resolve this path against the base URL the Service was
         * built with.
         */
        @GET("./help:centers")
        fun getHelpList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Help>>

    }

    companion object {
        private var instance: Service? = null
        fun getInstance(): Service {
            if (instance == null) instance = ApiBuild.createApi(Service::class.java)
            return instance!!
        }
    }
}
