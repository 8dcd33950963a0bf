package cn.evrilor.data.rx.account

/**
 * QQ oauth授权令牌
 *
 */
data class OauthToken(
    val accessToken: String?,
    val openId: String?
)
