/*
 * Holds four nullable fields, each also found in WithdrawRecord.
 */
package cn.evrilor.data.rx.account

data class WithdrawRequest(
    val accountNumber: String?,
    val amount: Float?,
    val channel: String?,
    val name: String?
)
