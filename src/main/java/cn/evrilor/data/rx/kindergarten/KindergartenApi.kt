/*
 * Declares the Retrofit endpoints for kindergartens, teacher classes, entry applications, menus
 * and school buses, each returning an RxJava Single. The companion object builds one Service
 * through ApiBuild.createApi on first access and reuses it afterwards.
 */
package cn.evrilor.data.rx.kindergarten

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import cn.evrilor.data.rx.baby.TeacherClass

import io.reactivex.Single

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

class KindergartenApi {
    interface Service {

        /**
         * Same path as getKindergarten; only the query parameter differs, so this one looks up by
         * kindergartenNo rather than id.
         */
        @GET("./kindergarten:kindergartens")
        fun getKindergartenByNumber(@Query("kindergartenNo") kindergartenNo:String): Single<ApiResponseListBean<Kindergarten>>

        /**
         * A leading slash makes Retrofit resolve from the host root, dropping the base URL's path,
         * whereas "./" paths resolve relative to the base URL.
         */
        @GET("/bbjj-api/kindergarten:kindergartens/{id}")
        fun getKindergartenById(@Path("id") id:Int): Single<ApiResponseListBean<Kindergarten>>

        @GET("./kindergarten:kindergartens")
        fun getKindergarten(@Query("id") id: Int): Single<ApiResponseListBean<Kindergarten>>

        /**
         * Each map entry is sent as a separate query parameter, so callers pick the filters.
         */
        @GET("./kindergarten:class-user")
        fun getKindergartenTeacherClass(@QueryMap parameter:HashMap<String, String>): Single<ApiResponseListBean<TeacherClass>>

        @POST("./kindergarten:enteringApply")
        fun applyKindergarten(@Body parameter: ApplyKindergarten): Single<ApiResponseListBean<ApplyKindergarten>>

        @GET("./menu:menus")
        fun getKindergartenMenu(@QueryMap parameter:HashMap<String, String>): Single<ApiResponseListBean<Menu>>

        @GET("./kindergarten:schoolBus")
        fun getBus(@QueryMap parameter:HashMap<String, String>): Single<ApiResponseListBean<Bus>>

        /**
         * The bus id goes into the path, while the new coordinates travel in the request body.
         */
        @PATCH("/bbjj-api/kindergarten:schoolBus/updateLatitudeLatitude/{id}")
        fun updateBusLocation(@Path("id") id: Int,@Body parameter: UploadBusLocation): Single<ApiResponseBean<Bus>>

        @PATCH("/bbjj-api/kindergarten:schoolBus/updateUseStatus/{id}")
        fun updateBusUseStatus(@Path("id") id: Int,@Body parameter: UpdateBusStatus): Single<ApiResponseBean<Bus>>
    }

    companion object {
        private var serviceInstance: Service? = null
        // Lazily created on first access
        val instance: Service
            get() {
                if (serviceInstance == null) serviceInstance =
                    ApiBuild.createApi(Service::class.java)
                return serviceInstance!!
            }
    }
}
