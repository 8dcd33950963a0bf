/*
 * Pairs a user id with a news item and its id; every field is nullable.
 */
package cn.evrilor.data.rx.news

data class UserCollect(
        val createTime: Long?,
        val id: Int?,
        val news: News?,
        val newsId: Int?,
        val userId: Int?
)
