/*
 * Holds one discussion entry, either an answer or a reply, as returned by FeedApi's discuss
 * endpoints. Every field except viewAll is nullable.
 */
package cn.evrilor.data.rx.feed

import cn.evrilor.data.rx.account.User

/**
 * Only viewAll, user and repliedUser are var, so they can be reassigned after parsing.
 */
data class FeedAnswer(
    var viewAll: Boolean = false,
    var user: User?,
    val auditStatus: Int?,
    val belongsTargetId: Int?,
    val belongsTargetType: String?,
    val choiceStatus: Boolean?,
    val content: String?,
    val createTime: Long?,
    val discussContextId: Int?,
    val discussCount: Int?,
    val disfavorCount: Int?,
    val favorCount: Int?,
    val id: Int?,
    val repliedDiscussId: Int?,
    val repliedUserId: Int?,
    var repliedUser: User?,
    val status: Boolean?,
    val updateTime: Long?,
    val userId: Int?
)
