/*
 * Declares three GET list endpoints that take a query map and return a paged list response, and
 * hands out one lazily built Service shared by every caller.
 */
package cn.evrilor.data.rx.teacher

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import java.util.HashMap
import retrofit2.http.GET
import retrofit2.http.QueryMap

class TeacherApi {
    interface Service {
        @GET("./user:users/parentCheckTeacher")
        fun getTeacherList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Teacher>>
        @GET("./user:users/teacherCheckParent")
        fun getParentList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<User>>
        @GET("./user:users/teacherCheckTeacher")
        fun getTeacherColleagueList(@QueryMap params: HashMap<String, String>): Single<ApiResponseListBean<Teacher>>
    }

    companion object {
        private var cached: Service? = null
        val instance: Service get() {
            // Built on the first read of instance and then reused, so later reads return the same
            // Service.
            if (cached == null) {
                cached = ApiBuild.createApi(Service::class.java)
            }
            return cached!!
        }
    }
}
