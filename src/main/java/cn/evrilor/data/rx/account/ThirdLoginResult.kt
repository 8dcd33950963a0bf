/*
 * Pairs a nullable LoginCert with a nullable registeredUserFlag Boolean.
 */
package cn.evrilor.data.rx.account

data class ThirdLoginResult(
    val loginCert: LoginCert?,
    val registeredUserFlag: Boolean?
)
