/*
 * Data holder; wxUserInfo is a raw string and createTime a Long.
 */
package cn.evrilor.data.rx.account

data class WxOauthModel(
    val createTime: Long?,
    val id: Int?,
    val unionId: String?,
    val userId: Int?,
    val wxUserInfo: String?
)
