/*
 * One recharge configuration entry from getRechargeConfig; every field may be null.
 */
package cn.evrilor.data.rx.order

data class RechageConfig(
    val amount: Float?,
    val count: Int?,
    val createTime: Long?,
    val id: Int?,
    val name: String?,
    val type: String?,
    val updateTime: Long?
)
