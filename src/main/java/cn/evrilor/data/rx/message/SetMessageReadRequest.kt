/*
 * Pairs a list of message ids with one nullable Boolean status.
 */
package cn.evrilor.data.rx.message

data class SetMessageReadRequest(
    // 消息id
    val ids: List<Int>?,
    val status: Boolean?
)
