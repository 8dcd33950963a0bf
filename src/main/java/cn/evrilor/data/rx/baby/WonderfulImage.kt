/*
 * Image record holding imageUrl, imageUrlFull, an integer rank and a wonderfulId, all nullable.
 */
package cn.evrilor.data.rx.baby

data class WonderfulImage(
    val createTime: Long?,
    val id: Int?,
    val imageUrl: String?,
    val imageUrlFull: String?,
    val rank: Int?,
    val updateTime: Long?,
    val wonderfulId: Int?
)
