/*
 * Pairs RestPasswordUser account data with an SMSCodeResponse; either may be null.
 */
package cn.evrilor.data.rx.account

data class ResetPasword(
        val userAccountApi: RestPasswordUser?,
        val userVerifyCodeApi: SMSCodeResponse?
)
