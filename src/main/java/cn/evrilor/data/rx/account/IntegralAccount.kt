package cn.evrilor.data.rx.account

/**
 * 用户积分账户
 *
 */
data class IntegralAccount(
    val accExpend: Int?,
    val accIncome: Int?,
    val available: Int?, //可用积分
    val frozen: Int?,
    val frozenStatus: Boolean?,
    val id: Int?,
    val total: Int?,
    val userId: Int?
)
