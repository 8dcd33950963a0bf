/*
 * Pairs a babyId and an optional Baby with a wonderfulId, and every field is nullable.
 */
package cn.evrilor.data.rx.baby

data class WonderfulBaby(
    val baby: Baby?,
    val babyId: Int?,
    val createTime: Long?,
    val id: Int?,
    val updateTime: Long?,
    val wonderfulId: Int?
)
