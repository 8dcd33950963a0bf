package cn.evrilor.data.rx.message

/**
 * A notice of the kindergarten; text is HTML, status true once read.
 */
data class Message(
    val id: Int?,
    val createTime: Long?,
    val title: String?,
    val text: String?,
    val status: Boolean?
)
