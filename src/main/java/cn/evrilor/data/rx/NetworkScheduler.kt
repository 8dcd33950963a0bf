/*
 * Makes a Single run on the IO scheduler and deliver on the main thread, turning a nonzero
 * response code into ApiException and an HTTP 401 into cleared account data plus a TokenFailEvent.
 */
package cn.evrilor.data.rx

import cn.evrilor.data.event.TokenFailEvent
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

object NetworkScheduler {
    fun <T> compose() = SingleTransformer<T, T> { observable ->
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {

                // This runs on the main thread because observeOn comes before it; code 0 passes
                // the response through unchanged.
                when (it) {
                    is ApiResponseListBean<*> -> {
                        if (it.code != 0) {
                            throw(ApiException(it.info, it.code))
                        } else return@map it
                    }
                    else -> {
                        // Anything that is not a list bean must be an ApiResponseBean, or this
                        // cast throws.
                        it as ApiResponseBean<*>
                        if (it.code != 0) {
                            throw(ApiException(it.info, it.code))
                        } else return@map it
                    }

                }
            }
            .doOnError {
                // The error still reaches the subscriber; this only reacts to it.
                if (it is HttpException && it.code() == 401) {
                    AccountRepository.clearUseData()
                    EventBus.getDefault().post(TokenFailEvent())
                }
                it.printStackTrace()
            }
    }
}
