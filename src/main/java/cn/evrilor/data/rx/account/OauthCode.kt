package cn.evrilor.data.rx.account

/**
 * QQ授权登录临时码
 *
 */
data class OauthCode(
    val code: String?
)
