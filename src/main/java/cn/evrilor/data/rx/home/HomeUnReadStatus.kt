package cn.evrilor.data.rx.home

/**
 * How many wonderful moments of the baby are still unread.
 */
data class HomeUnReadStatus(
    val wonderfulUnread: Int?
)
