/*
 * Data holder of four nullable fields; any may be null.
 */
package cn.evrilor.data.rx.account

data class WithdrawConfig(
    val createTime: Long?,
    val id: Int?,
    val updateTime: Long?,
    val withdrawRebate: Int?
)
