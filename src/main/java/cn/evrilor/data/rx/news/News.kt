/*
 * Nullable model of one news item; it is the element type of the lists returned by getNewsList and
 * searchNews, and the payload type of the collect responses.
 */
package cn.evrilor.data.rx.news

data class News constructor(
        val belongsTargetId :Int?,
        val belongsTargetType :String?,
        val content :String?,
        val createTime :Long?,
        val id :Int?,
        val image :String?,
        val imageFull :String?,
        val medias :List<Any?>?,
        val position :String?,
        val status :Boolean?,
        val summary :String?,
        val title :String?,
        val type :String?,
        val updateTime :Long?,
        val viewCount :Int?)
