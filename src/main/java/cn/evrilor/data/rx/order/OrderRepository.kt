/*
 * Wraps the order API calls for recharge configuration, trade records, order creation and Alipay
 * or WeChat payment, each returned as a Single. Every method takes the Single from
 * OrderApi.getInstance(), subscribes on the IO scheduler and delivers to the Android main thread.
 * A response whose code is not 0 is turned into an error. No state is kept here, so the methods
 * can be called in any order.
 */
package cn.evrilor.data.rx.order

import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderRepository {
    companion object {
        /**
         * Always passes the fixed arguments 0 and 20 to the API; callers cannot change them.
         */
        fun getRechargeConfig(): Single<ApiResponseListBean<RechageConfig>> {
            return OrderApi.getInstance()
                .getRechargeConfig(0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Throwing inside map ends the Single with onError, carrying an Exception
                    // whose message is info, so subscribers must handle onError. Code 0 passes the
                    // response through unchanged.
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
        }

        fun getTradeRecord(
            tradeType: String,
            page: Int,
            size: Int
        ): Single<ApiResponseListBean<TradeRecord>> {
            // The three arguments go to the API unchanged, with no range checks.
            return OrderApi.getInstance()
                .getTradeRecord(tradeType, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
        }

        /**
         * Here map comes before observeOn, so the code check runs on the IO thread rather than the
         * main thread; the subscriber sees the same result either way.
         */
        fun createOrder(createOrderRequest: CreateOrderRequest): Single<ApiResponseBean<Order>> {
            return OrderApi.getInstance()
                .createOrder(createOrderRequest)
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())

        }


        fun requestAliPay(orderNo: String): Single<ApiResponseBean<PayRueslt>> {
            // Both trade-type fields get the same literal, so one request shape serves either
            // provider; requestWxPay builds an identical object.
            val request = PayRequest(
                "AppPay",
                orderNo,
                "AppPay"
            )
            return OrderApi.getInstance()
                .requestAliPay(
                    request
                )
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Unlike requestAliPay, the code check comes after observeOn, so it runs on the main
         * thread.
         */
        fun requestWxPay(orderNo: String): Single<ApiResponseBean<PayRueslt>> {
            val request = PayRequest(
                "AppPay",
                orderNo,
                "AppPay"
            )
            return OrderApi.getInstance()
                .requestWxPay(
                    request
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
        }

    }
}
