package cn.evrilor.data.rx.feed

//评论问答
data class AnswerCommentRequest(
        val content: String?,
        val image: String?,
        val repliedDiscussId: Int?,
        val repliedUserId: Int?,
        val title: String?)
