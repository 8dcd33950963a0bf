/*
 * Holds a receiver user id and a Boolean status, both nullable.
 */
package cn.evrilor.data.rx.message

data class SetMessageAllReadRequest(
    // 接受人用户Id
    val receiverUserId: Int?,
    val status: Boolean?
)
