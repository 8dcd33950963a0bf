/*
 * Holds one feed post as an immutable record of text, media links, counters, timestamps and the
 * posting user; every field is nullable, so any of them may be absent.
 */
package cn.evrilor.data.rx.feed

import cn.evrilor.data.rx.account.User

/**
 * As a data class, equals and hashCode compare all 25 properties, so two feeds with the same id
 * but different counts are unequal.
 */
data class Feed(
        val auditReason: String?,
        val auditStatus: Int?,
        val choiceStatus: Boolean?,
        val collectCount: Int?,
        val content: String?,
        val coverImage: String?,
        val coverImageFull: String?,
        val createTime: Long?,
        val discussCount: Int?,
        val disfavorCount: Int?,
        val favorCount: Int?,
        val gratuityCount: Int?,
        val id: Int?,
        val plazaId: Int?,
        val shareCount: Int?,
        val status: Boolean?,
        val title: String?,
        val updateTime: Long?,
        val user: User?,
        val userId: Int?,
        val video: String?,
        val videoDuration: Int?,
        val videoFull: String?,
        val videoSize: Double?,
        val viewCount: Int?
)
