/*
 * Data holder of sixteen nullable fields; equality and hashing cover all of them.
 */
package cn.evrilor.data.rx.account

/**
 * Times here are strings, unlike the Long timestamps in WithdrawConfig.
 */
data class WithdrawRecord(
    val accountNumber: String?,
    val amount: Float?,
    val auditRemark: String?,
    val auditStatus: Float?,
    val channel: String?,
    val createTime: String?,
    val fees: Float?,
    val moneyAccount: Amount?,
    val id: Int?,
    val name: String?,
    val orderNo: String?,
    val status: Boolean?,
    val transferStatus: Boolean?,
    val transferTime: String?,
    val updateTime: String?,
    val userId: Int?
)
