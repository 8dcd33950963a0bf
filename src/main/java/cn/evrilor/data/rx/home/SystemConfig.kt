package cn.evrilor.data.rx.home

/**
 * Images the server configures: the splash ad, the wonderful "not opened" page and the school
 * video page.
 */
data class SystemConfig(
    val homeImageFull: String?,
    val wonderfulImageFull: String?,
    val gprsImageFull: String?
)
