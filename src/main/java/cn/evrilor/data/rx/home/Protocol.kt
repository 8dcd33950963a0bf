package cn.evrilor.data.rx.home

/**
 * An agreement or about page; content is HTML.
 */
data class Protocol(
    val title: String?,
    val content: String?
)
