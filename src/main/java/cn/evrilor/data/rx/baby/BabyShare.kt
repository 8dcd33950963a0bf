/*
 * Holds the share details returned for a baby; every field is nullable.
 */
package cn.evrilor.data.rx.baby

data class BabyShare(
        val summary: String?,
        val temporaryInviteCode: String?,//暂临时邀请码
        val title: String?,
        val url: String?
)
