/*
 * Wraps one nullable image URL as an immutable Kotlin data value.
 */
package cn.evrilor.data.rx.baby

data class WonderfulSendImage(
    val imageUrl: String?
)
