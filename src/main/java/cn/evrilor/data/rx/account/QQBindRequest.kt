package cn.evrilor.data.rx.account

/**
 * QQ用户绑定请求
 *
 * @property oauthToken QQ授权令牌
 * @property userRegister 用户注册信息
 */
data class QQBindRequest(
    val itac: String?,
    val oauthToken: OauthToken?,
    val userRegister: UserRegister?
)
