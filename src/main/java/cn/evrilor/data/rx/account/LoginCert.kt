package cn.evrilor.data.rx.account

/**
 * 用户登录/注册证书
 *
 */
data class LoginCert(
    val id: Int?,
    val mobile: String?,
    val userName: String?,
    val weakPassword: String?
)
