/*
 * Declares the network endpoints for baby records, dynamics, highlight posts, attendance, family
 * members and teacher classes as a Retrofit interface, and hands out one shared implementation of
 * it. Callers get the service from getInstance, call an endpoint and subscribe to the returned
 * Single. Each response arrives wrapped in ApiResponseBean for one object or ApiResponseListBean
 * for a list. The implementation is built once by ApiBuild.createApi and then reused for every
 * later call.
 */
package cn.evrilor.data.rx.baby

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

class BabyApi {

    /**
     * Paths that start with "./" resolve against the base URL the Retrofit instance was built
     * with, while deleteBaby's path starts with "/" and so resolves from the host root instead.
     * With a map parameter, each entry is sent as its own query parameter. Each request goes out
     * only when its Single is subscribed.
     */
    interface Service {
        /*
        宝宝管理
        * */
        //宝宝列表
        @GET("./baby:babys")
        fun getBaby(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Baby>>

        //宝宝列表
        @GET("./baby:user")
        fun getUserBabyList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<UserBaby>>

        //编辑宝宝
        @POST("./baby:user/createUserBabyAndUpdateBaby")
        fun editOrCreateBaby(@Body post: AddBaby): Single<ApiResponseBean<UserBaby>>

        //宝宝删除
        @DELETE("/bbjj-api//baby:user/{id}")
        fun deleteBaby(@Path("id") id: Int): Single<ApiResponseBean<UserBaby>>

        //宝宝授权
        @GET("./user:users/share")
        fun getBabyShare(@Query("babyId") babyId: String, @Query("passiveMobile") phone: String,
                         @Query("parentIdentity") parentIdentity: String): Single<ApiResponseBean<BabyShare>>

        //宝宝动态列表
        @GET("./baby:dynamic")
        fun getBabyDynamic(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Dynamic>>

        //宝宝精彩列表
        @GET("./wonderful:wonderfuls")
        fun getBabyWonderfuls(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Wonderful>>

        //宝贝出勤
        @GET("./baby:attendanceLog")
        fun getAttendance(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Attendance>>

        //宝贝出勤日列表
        @GET("./baby:attendanceLog/findList")
        fun getAttendanceList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Attendance>>


        /*
        我的家人
        * */
        //我的家人列表
        @GET("./user:users/myFamily")
        fun getMyFamily(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<User>>

        //删除我的家人
        @DELETE("./user:users/deleteFamily")
        fun deleteMyFamily(@Query("userId") id: Int): Single<ApiResponseBean<User>>

        /*
        教师端
        * */
        //发送精彩的类型列表
        @GET("./wonderful:type")
        fun getSendWonderfulType(@Query("kindergartenId") id: Int): Single<ApiResponseListBean<WonderfulType>>

        //发送精彩的位置列表
        @GET("./wonderful:position")
        fun getSendWonderfulPosition(@Query("kindergartenId") id: Int): Single<ApiResponseListBean<WonderfulType>>

        //发送精彩
        @POST("./wonderful:wonderfuls")
        fun sendWonderful(@Body request: SendWonderful): Single<ApiResponseBean<Wonderful>>

        //教师班级列表
        @GET("./kindergarten:class-user")
        fun getTeacherClass(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<TeacherClass>>


    }

    companion object {
        private var instance: Service? = null

        /**
         * Builds the service on the first call and returns the cached one afterwards, so all
         * callers share one Retrofit proxy.
         */
        fun getInstance(): Service {
            if (instance == null) {
                instance = ApiBuild.createApi(Service::class.java)
            }
            // The non-null assertion holds because the branch above assigns instance whenever it
            // was still null.
            return instance!!
        }
    }


}
