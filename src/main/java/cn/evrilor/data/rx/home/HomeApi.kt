/*
 * Declares the Retrofit endpoints for home data: unread status, protocols, system configuration,
 * the customer-service list, the latest app version, and a read-status update. The companion
 * creates the Service through ApiBuild on first request and reuses it afterwards.
 */
package cn.evrilor.data.rx.home

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Query
import retrofit2.http.QueryMap

class HomeApi {
    interface Service {

        @GET("./home:homes/homeUnread")
        fun getHomeUnReadStatus(): Single<ApiResponseBean<HomeUnReadStatus>>

        /**
         * Uses the same path as the overload above, but sends the id as the babyId query
         * parameter.
         */
        @GET("./home:homes/homeUnread")
        fun getHomeUnReadStatus(@Query("babyId") id: Int): Single<ApiResponseBean<HomeUnReadStatus>>

        @GET("./info:protocols")
        fun getProtocol(@Query("position") position: String): Single<ApiResponseListBean<Protocol>>

        @GET("./sys:setting/configuration")
        fun getSystemConfig(): Single<ApiResponseBean<SystemConfig>>

        @GET("./customerService:customerServices")
        fun getCustomerList(@QueryMap map: HashMap<String, String>): Single<ApiResponseListBean<Customer>>

        @GET("./app:versions/lastVersion")
        fun getVersionControl(@Query("type") type: String, @Query("versionName") name: String): Single<ApiResponseBean<VersionRequest>>

        /**
         * A PATCH request whose body is the serialized UpdateWonderfulReadStatus object.
         */
        @PATCH("./wonderful:baby/byBabyIdUpdateStatus")
        fun updateWonderfulReadStatus(@Body body: UpdateWonderfulReadStatus
        ): Single<ApiResponseBean<HomeUnReadStatus>>
    }

    companion object {
        private var instance: Service? = null
        fun getInstance(): Service {
            if (instance == null) instance = ApiBuild.createApi(Service::class.java)
            return instance!!
        }
    }
}
