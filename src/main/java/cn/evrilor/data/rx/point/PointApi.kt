/*
 * Declares two GET requests that each return a point account inside a response bean. It also keeps
 * one service instance, built through ApiBuild on the first getInstance call and reused after
 * that.
 */
package cn.evrilor.data.rx.point

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import io.reactivex.Single
import retrofit2.http.GET

class PointApi {
    interface Service {
        /**
         * The leading "./" makes Retrofit resolve this path against the base URL.
         */
        @GET("./account:recharge-integrals/findRechargeAccount")
        fun getUserRechargePoint(): Single<ApiResponseBean<Point>>

        @GET("./account:integralAccounts")
        fun getUserPoint(): Single<ApiResponseBean<Point>>
    }

    companion object {
        private var service: Service? = null

        fun getInstance(): Service {
            if (service == null) {
                service = ApiBuild.createApi(Service::class.java)
            }
            return service!!
        }
    }

}
