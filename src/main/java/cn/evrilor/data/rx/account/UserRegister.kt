/*
 * Pairs a UserApiPost with a SMSCodeResponse, and either may be null.
 */
package cn.evrilor.data.rx.account

data class UserRegister(
        val userApiPost: UserApiPost?,
        val userVerifyCodeApi: SMSCodeResponse?
)
