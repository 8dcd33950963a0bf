/*
 * Declares the Retrofit service for recharge amount configs, trade records, order creation and
 * payment requests, each returning an RxJava Single that wraps a response bean. Callers get the
 * service through OrderApi.getInstance, which builds it once with ApiBuild.createApi and then
 * reuses it. The relative paths resolve against whatever base URL that builder sets.
 */
package cn.evrilor.data.rx.order

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class OrderApi {

    companion object {
        /**
         * Cached service, null until getInstance first runs.
         */
        private var instance: Service? = null

        // Created on first use
        fun getInstance(): Service {
            if (instance == null) {
                instance = ApiBuild.createApi(Service::class.java)
            }
            // Non-null here because the branch above filled it when it was empty.
            return instance!!
        }
    }

    interface Service {

        //金额配置
        @GET("./amount:amountConfigs")
        fun getRechargeConfig(@Query("page") page: Int,
                              @Query("size") size: Int
        )
                : Single<ApiResponseListBean<RechageConfig>>

        //获取交易记录
        @GET("./account:accountTradeLogs")
        fun getTradeRecord(@Query("tradeTypes") tradeTypes: String,
                           @Query("page") page: Int,
                           @Query("size") size: Int
        )
                : Single<ApiResponseListBean<TradeRecord>>


        //创建订单
        @POST("./order:orders")
        fun createOrder(@Body createOrder: CreateOrderRequest
        )
                : Single<ApiResponseBean<Order>>

        //调用支付
        @POST("./payOrder:pay/aliPay")
        fun requestAliPay(@Body payRequest: PayRequest
        )
                : Single<ApiResponseBean<PayRueslt>>

        /**
         * Takes the same PayRequest and returns the same result type as requestAliPay, but posts
         * to a different path.
         */
        @POST("./payOrder:pay/wx")
        fun requestWxPay(@Body payRequest: PayRequest
        )
                : Single<ApiResponseBean<PayRueslt>>
    }
}
