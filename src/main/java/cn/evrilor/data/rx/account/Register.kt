/*
 * Groups a parent code, a UserApiPost and an SMSCodeResponse as read-only, nullable fields.
 */
package cn.evrilor.data.rx.account

data class Register(
        val parentCode: String?,
        val userApiPost: UserApiPost?,
        val userVerifyCodeApi: SMSCodeResponse?
)
