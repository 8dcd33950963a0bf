/*
 * Wraps the help-list request so it runs on an IO thread and delivers on Android's main thread.
 * Any response whose code is not 0 becomes an error.
 */
package cn.evrilor.data.rx.help

import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HelpRepository {

    companion object {

        fun getHelpList(page:Int,size:Int): Single<ApiResponseListBean<Help>>? {

            // The page and size arguments are sent as query parameters, e.g. page=1, size=20 gives
            // page=1&size=20.
            val map = HashMap<String,String>()
            map.put("page",page.toString())
            map.put("size",size.toString())
            return HelpApi.getInstance().getHelpList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // Throwing inside map makes the Single emit an error carrying the response
                        // info, so callers see failures through onError, not success.
                        if(it.code!=0) throw Exception(it.info)
                        it
                    }
        }
    }


}
