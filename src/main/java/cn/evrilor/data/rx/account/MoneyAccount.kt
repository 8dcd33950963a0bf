package cn.evrilor.data.rx.account

/**
 * 用户资金账户
 *
 */
data class MoneyAccount(
    val available: Int?, //可用金额
    val correctSpeakNumber: Int?, //纠正发音次数
    val correctWriteNumber: Int?, //纠正听写错误次数
    val createTime: String?,
    val frozen: Int?, //冻结金额
    val id: Int?,
    val updateTime: String?,
    val userId: Int?,
)
