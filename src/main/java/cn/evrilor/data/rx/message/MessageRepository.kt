/*
 * Wraps each MessageApi call with NetworkScheduler.compose() and returns the resulting Single
 * unchanged otherwise. Nothing is cached or retried here; each call starts a new request when
 * subscribed.
 */
package cn.evrilor.data.rx.message

import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single

class MessageRepository {
    companion object {

        fun getTeacherMessageList(page: Int, size: Int): Single<ApiResponseListBean<TeacherMessage>> =
                MessageApi.getInstance().getTeacherMessageList(page, size).compose(NetworkScheduler.compose())

        fun sendTeacherMessage(message: SendMessage): Single<ApiResponseBean<TeacherMessage>> =
                MessageApi.getInstance().sendTeacherMessage(message).compose(NetworkScheduler.compose())

        fun getMessageList(page: Int, size: Int): Single<ApiResponseListBean<Message>> =
                MessageApi.getInstance().getMessageList(page, size).compose(NetworkScheduler.compose())

        /**
         * Always passes true as the second field of SetMessageReadRequest, so this call cannot
         * send false. An empty ids list is sent as it is.
         */
        fun setMessageRead(ids: List<Int>): Single<ApiResponseBean<Message>> =
                MessageApi.getInstance().setMessageRead(SetMessageReadRequest(ids, true)).compose(NetworkScheduler.compose())
    }
}
