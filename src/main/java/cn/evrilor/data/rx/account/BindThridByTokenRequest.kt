/*
 * Pairs a user name with an OauthToken; every field may be null.
 */
package cn.evrilor.data.rx.account

data class BindThridByTokenRequest(
    val oauthToken: OauthToken?,
    val userName: String?
)
