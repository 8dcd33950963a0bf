/*
 * Single-field record carrying only a nullable babyId, with no other baby data.
 */
package cn.evrilor.data.rx.baby

data class WonderfulSendBaby(
    val babyId: Int?
)
