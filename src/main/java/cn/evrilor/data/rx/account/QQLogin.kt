package cn.evrilor.data.rx.account

/**
 * QQ授权登录
 *
 */
data class QQLogin(
    val oauthToken: OauthToken?
)
