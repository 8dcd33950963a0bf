/*
 * Declares the message endpoints as a Retrofit interface and hands out one implementation, built
 * on first use from ApiBuild, as UserAPi does. List calls are paged with page and size queries and
 * return ApiResponseListBean; single results come in ApiResponseBean.
 */
package cn.evrilor.data.rx.message

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

class MessageApi {

    interface Service {
        @GET("./message:teacherMessages")
        fun getTeacherMessageList(@Query("page") page: Int, @Query("size") size: Int): Single<ApiResponseListBean<TeacherMessage>>

        @POST("./message:teacherMessages")
        fun sendTeacherMessage(@Body message: SendMessage): Single<ApiResponseBean<TeacherMessage>>

        @GET("./message:messages")
        fun getMessageList(@Query("page") page: Int, @Query("size") size: Int): Single<ApiResponseListBean<Message>>

        /**
         * Takes the ids in a JSON body rather than in the path, so several messages can be marked
         * in one call.
         */
        @PATCH("./message:messages/read")
        fun setMessageRead(@Body request: SetMessageReadRequest): Single<ApiResponseBean<Message>>
    }

    companion object {
        private var instance: Service? = null
        fun getInstance(): Service {
            if (instance == null) instance = ApiBuild.createApi(Service::class.java)
            return instance!!
        }
    }
}
