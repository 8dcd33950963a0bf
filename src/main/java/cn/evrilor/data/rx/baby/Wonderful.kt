/*
 * Immutable record with every field nullable, nesting one User and two lists, WonderfulBaby and
 * WonderfulImage, whose members each carry a wonderfulId field.
 */
package cn.evrilor.data.rx.baby

import cn.evrilor.data.rx.account.User

data class Wonderful(
    val activityTypeId: Int?,
    val content: String?,
    val createTime: Long?,
    val id: Int?,
    val kindergartenId: Int?,
    val positionId: Int?,
    val status: Boolean?,
    val teacherUserId: Int?,
    val updateTime: Long?,
    val user: User?,
    val wonderfulBabyList: List<WonderfulBaby>?,
    val wonderfulImageList: List<WonderfulImage>?
)
