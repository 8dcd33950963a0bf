/*
 * Pairs a user name with an OauthCode; every field may be null.
 */
package cn.evrilor.data.rx.account

data class BindThridRequest(
    val oauthCode: OauthCode?,
    val userName: String?
)
