/*
 * Wraps the two point requests so that each one runs on the IO scheduler and delivers its result
 * on the Android main thread. A response with a nonzero code becomes an error. Nothing runs until
 * a caller subscribes.
 */
package cn.evrilor.data.rx.point

import cn.evrilor.data.rx.apiBean.ApiResponseBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PointRepository {
    companion object {
        fun getUserRechargePoint(): Single<ApiResponseBean<Point>> {
            return PointApi.getInstance()
                .getUserRechargePoint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Throwing inside map sends the Single to onError, so onSuccess only sees code
                    // 0. For example, code 1 reaches the caller as an Exception carrying info.
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
        }

        fun getUserPoint(): Single<ApiResponseBean<Point>> {
            return PointApi.getInstance()
                .getUserPoint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // This applies the same nonzero-code check as above, for the integral account.
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }
        }
    }
}
