/*
 * Holds itac, mobile and password as read-only nullable strings.
 */
package cn.evrilor.data.rx.account

data class RestPasswordUser(
        val itac: String?,
        val mobile: String?,
        val password: String?
)
