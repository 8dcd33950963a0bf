/*
 * Immutable value holder for an outgoing message: title, body text, type, an optional url and the
 * range it targets.
 */
package cn.evrilor.data.rx.message

data class SendMessage(
    val noticeRange: String?,              // 发送范围
    val noticeRangeId: List<String>?,      // 范围id
    val noticeType: String?,               // 通知类型
    val text: String?,                     // 正文
    val title: String?,                    // 标题
    val type: String?,                     // 类型
    val url: String?,
    val userId: Int?                       // 用户Id
)
