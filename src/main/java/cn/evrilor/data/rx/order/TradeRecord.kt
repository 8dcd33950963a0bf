/*
 * Holds one trade entry as a data class whose every field is nullable, so absent values arrive as
 * null.
 */
package cn.evrilor.data.rx.order

data class TradeRecord(
    val amount: Double?,
    val bizOrderNo: String?,
    val createTime: Long?,
    val extras: String?,
    val flowType: String?,
    val id: Int?,
    val no: String?,
    val number: Int?,
    val offsetAmount: Double?,
    val payType: String?,
    val profileType: String?,
    val tradeType: String?,
    val userId: Int?
)
