/*
 * Wraps FeedApi's feed endpoints as RxJava Singles for two plazas, which the server tells apart
 * only by plazaId 1 (the share calls) and plazaId 2 (the discuss calls). List and search calls
 * pass either positional arguments or a string query map, then hand the result to
 * NetworkScheduler.compose(). Answer, comment, post and delete calls subscribe on the io scheduler
 * and observe on the Android main thread themselves. They then map each response, turning any
 * nonzero code into an error.
 */
package cn.evrilor.data.rx.feed

import android.text.TextUtils

import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedRepository {

    companion object {

        fun getShareFeed(page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            // The public share list uses plazaId 1 and sorts by choice_status and then
            // create_time, both in one sort string that is sent unchanged.
            return FeedApi.getInstance().getFeed(1, "choice_status,create_time,desc", page, size)
                    .compose(NetworkScheduler.compose())
        }

        fun searchShareFeed(keyword: String, page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            // The query map holds only strings, so page and size are formatted by templates; for
            // example, page 3 and size 20 become "3" and "20".
            val request = HashMap<String, String>()
            request["plazaId"] = "1"
            request["sort"] = "choice_status,create_time,desc"
            request["page"] = "$page"
            request["size"] = "$size"
            // TextUtils.isEmpty is true for "", so a blank keyword sends no title key and the
            // query filters by plaza only.
            if (!TextUtils.isEmpty(keyword)) {
                request["title"] = keyword
            }
            return FeedApi.getInstance().searchFeed(request).compose(NetworkScheduler.compose())
        }

        fun getMyShareFeed(keyword: String, page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            val request = HashMap<String, String>()
            request["plazaId"] = "1"
            // The user's own list sorts by create_time alone and leaves out the choice_status key
            // that the public lists use.
            request["sort"] = "create_time,desc"
            request["page"] = "$page"
            request["size"] = "$size"
            if (!TextUtils.isEmpty(keyword)) {
                request["title"] = keyword
            }
            // Uses getMyFeed rather than searchFeed, with the same keyword rule as
            // searchShareFeed.
            return FeedApi.getInstance().getMyFeed(request).compose(NetworkScheduler.compose())
        }

        fun getDiscussFeed(page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            // Same request as getShareFeed, except for plazaId 2.
            return FeedApi.getInstance().getFeed(2, "choice_status,create_time,desc", page, size)
                    .compose(NetworkScheduler.compose())
        }

        fun searchDiscussFeed(keyword: String, page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            val request = HashMap<String, String>()
            // Mirrors searchShareFeed with plazaId 2; keep the two in step when changing the query
            // keys.
            request["plazaId"] = "2"
            request["sort"] = "choice_status,create_time,desc"
            request["page"] = "$page"
            request["size"] = "$size"
            if (!TextUtils.isEmpty(keyword)) {
                request["title"] = keyword
            }
            return FeedApi.getInstance().searchFeed(request).compose(NetworkScheduler.compose())
        }

        fun getMyDiscussFeed(keyword: String, page: Int, size: Int): Single<ApiResponseListBean<Feed>>? {
            val request = HashMap<String, String>()
            request["plazaId"] = "2"
            request["sort"] = "create_time,desc"
            request["page"] = "$page"
            request["size"] = "$size"
            if (!TextUtils.isEmpty(keyword)) {
                request["title"] = keyword
            }
            return FeedApi.getInstance().getMyFeed(request).compose(NetworkScheduler.compose())
        }

        fun getNewsShareAnswer(feedId: Int, page: Int, size: Int): Single<ApiResponseListBean<FeedAnswer>>? {
            // The answer lists differ only in the second argument: "Share" here, "Question" in
            // getNewsQuestionAnswer and "feed" in getFeedAnswer. All of them pass "fold" and sort
            // by create_time, newest first.
            return FeedApi.getInstance().getFeedAnswer(feedId, "Share", "fold", "create_time,desc", page, size)
                    .compose(NetworkScheduler.compose())
        }

        fun getNewsQuestionAnswer(feedId: Int, page: Int, size: Int): Single<ApiResponseListBean<FeedAnswer>>? {
            return FeedApi.getInstance().getFeedAnswer(feedId, "Question", "fold", "create_time,desc", page, size)
                .compose(NetworkScheduler.compose())
        }

        fun getFeedAnswer(feedId: Int, page: Int, size: Int): Single<ApiResponseListBean<FeedAnswer>>? {
            // Unlike the news variants, this method sets its own threading instead of going
            // through NetworkScheduler.compose().
            return FeedApi.getInstance().getFeedAnswer(feedId, "feed", "fold", "create_time,desc", page, size)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun postFeedAnswer(answerRequest: FeedAnswerRequest): Single<ApiResponseBean<FeedAnswer>> {
            // Returns a non-null Single, unlike the list methods; a rejected answer fails through
            // the same code check.
            return FeedApi.getInstance().postFeedAnswer(answerRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun getFeedAnswerComment(feedAnswerId: Int, page: Int, size: Int): Single<ApiResponseListBean<FeedAnswer>>? {
            // Fetches comments on one answer, newest first, typed as FeedAnswer lists like the
            // answers themselves.
            return FeedApi.getInstance().getFeedAnswerComment(feedAnswerId, "create_time,desc", page, size)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun postFeedAnswerComment(answerCommentRequest: AnswerCommentRequest): Single<ApiResponseBean<FeedAnswer>> {
            // The reply target id is passed first and defaults to 0 when repliedDiscussId is null;
            // the whole request is passed as well.
            return FeedApi.getInstance().postFeedAnswerComment(answerCommentRequest.repliedDiscussId
                    ?: 0, answerCommentRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun postFeed(feedCreateRequest: FeedCreateRequest): Single<ApiResponseBean<Feed>> {
            // Sends the request as built; the three-argument FeedCreateRequest constructor gives a
            // text-only post.
            return FeedApi.getInstance().postFeed(feedCreateRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun deleteFeed(id: Int): Single<ApiResponseBean<Feed>> {
            // Even a delete's response is checked for code 0 before success is emitted.
            return FeedApi.getInstance().deleteFeed(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

        fun deleteFeedAnswer(id: Int): Single<ApiResponseBean<FeedAnswer>> {
            // Same delete pattern, applied to an answer id.
            return FeedApi.getInstance().deleteFeedAnswer(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        } else {
                            return@map it
                        }
                    }
        }

    }
}
