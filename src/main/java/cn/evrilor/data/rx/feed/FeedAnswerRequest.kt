/*
 * Request body that FeedApi.postFeedAnswer sends to create a discussion entry. Every field is
 * nullable.
 */
package cn.evrilor.data.rx.feed

data class FeedAnswerRequest(
    val belongsTargetId: Int?,
    val belongsTargetType: String?,
    val bizGroup: String?,
    val content: String?,
    val image: String?,
    val medias: List<Media>?,
    val title: String?
)
