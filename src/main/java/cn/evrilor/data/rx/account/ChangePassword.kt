/*
 * Carries the old password and the new one, both nullable.
 */
package cn.evrilor.data.rx.account

data class ChangePassword(
    val oldPassword: String?,
    val password: String?
)
