/*
 * Wraps calls on NewsApi.instance, adding fixed query parameters and thread handling so callers
 * only need to subscribe. getNews and searchNews run the request on the io scheduler and deliver
 * the result on the Android main thread. They also turn a response whose code is not 0 into an
 * error that carries the response's info text. The three collect calls leave thread handling to
 * NetworkScheduler.compose instead.
 */
package cn.evrilor.data.rx.news

import android.text.TextUtils

import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class NewsRepository {

    companion object {

        fun getNews(type: String): Single<ApiResponseListBean<News?>> {
            val map = HashMap<String, String>()
            map["type"] = type
            map["sort"] = "choice_status,create_time,desc"
            return NewsApi.instance.getNewsList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // A nonzero code fails the Single with an Exception whose message is info,
                        // so subscribers get it in onError instead of onSuccess; this check runs
                        // on the main thread because it comes after observeOn.
                        if (it.code != 0) throw Exception(it.info)
                        it
                    }
        }

        fun searchNews(type: String, keyword: String, page: Int, size: Int): Single<ApiResponseListBean<News?>>? {
            val map = HashMap<String, String>()
            map["belongsTargetId"] = 0.toString()
            map["belongsTargetType"] = type
            map["sort"] = "choice_status,create_time,desc"
            map["page"] = page.toString()
            map["size"] = size.toString()
            // An empty keyword leaves out the title key, so the search filters only by target id
            // and type.
            if (!TextUtils.isEmpty(keyword)) {
                map["title"] = keyword
            }
            return NewsApi.instance.searchNews(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) throw Exception(it.info)
                        it
                    }
        }

        fun getCollectNews(page: Int, size: Int): Single<ApiResponseListBean<UserCollect?>>? {
            val map = HashMap<String, String>()
            map["projection"] = "withNews"
            map["page"] = page.toString()
            map["size"] = size.toString()
            // Threading and any response checks here come from NetworkScheduler.compose rather
            // than the inline chain used above.
            return NewsApi.instance.getCollectNews(map).compose(NetworkScheduler.compose())
        }

        fun collectNews(request: CollectNewsRequest): Single<ApiResponseBean<News?>>? {
            return NewsApi.instance.collectNews(request).compose(NetworkScheduler.compose())
        }

        fun deleteCollect(id :Int): Single<ApiResponseBean<News?>>? {
            return NewsApi.instance.deleteCollect(id).compose(NetworkScheduler.compose())
        }
    }
}
