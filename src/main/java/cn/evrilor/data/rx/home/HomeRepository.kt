/*
 * Exposes the home endpoints as Singles with threading applied. Most calls reuse
 * NetworkScheduler.compose(). getProtocol instead sets the IO and main-thread schedulers itself
 * and turns a nonzero code into an error. updateWonderfulReadStatus subscribes at once rather than
 * returning a Single.
 */
package cn.evrilor.data.rx.home

import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeRepository {
    companion object {

        fun getProtocol(position: String) = HomeApi.getInstance().getProtocol(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // A code other than 0 becomes an exception with info as its message, which
                    // subscribers receive through onError.
                    if (it.code != 0) throw Exception(it.info)
                    it
                }

        fun getSystemConfig() = HomeApi.getInstance().getSystemConfig().compose(NetworkScheduler.compose())

        fun getCustomerList(map: HashMap<String, String>) = HomeApi.getInstance().getCustomerList(map).compose(NetworkScheduler.compose())

        fun getVersionControll(versionName: String): Single<ApiResponseBean<VersionRequest>> =
                HomeApi.getInstance().getVersionControl("Android", versionName).compose(NetworkScheduler.compose())

        fun getHomeUnReadStatus(id: Int): Single<ApiResponseBean<HomeUnReadStatus>> =
                HomeApi.getInstance().getHomeUnReadStatus(id).compose(NetworkScheduler.compose())

        fun getHomeUnReadStatus(): Single<ApiResponseBean<HomeUnReadStatus>> =
                HomeApi.getInstance().getHomeUnReadStatus().compose(NetworkScheduler.compose())


        /**
         * Fire-and-forget: the request starts on an IO thread immediately, and both success and
         * error handlers are empty, so the outcome is discarded. The returned Disposable lets a
         * caller cancel it.
         */
        fun updateWonderfulReadStatus(id: Int): Disposable? {
            return HomeApi.getInstance().updateWonderfulReadStatus(UpdateWonderfulReadStatus(id))
                    .subscribeOn(Schedulers.io())
                    .subscribe({},{})
        }

    }
}
