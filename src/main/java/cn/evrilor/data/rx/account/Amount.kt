package cn.evrilor.data.rx.account

//金币账户
data class Amount(
    val available: Double?,
    val correctSpeakNumber: Int?,
    val correctWriteNumber: Int?,
    val createTime: Long?,
    val frozen: Float?,
    val id: Int?,
    val updateTime: Long?,
    val userId: Int?
)
