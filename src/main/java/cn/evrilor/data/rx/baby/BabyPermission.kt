/*
 * Immutable record of a baby's security and wonderful permissions, each an on/off flag with start
 * and end times.
 */
package cn.evrilor.data.rx.baby

/**
 * Every field is nullable, so any value may be absent.
 */
data class BabyPermission(
    val babyId: Int?,
    val createTime: Long?,
    val id: Int?,
    val securityEndTime: Long?,
    val securityStartTime: Long?,
    val securityStatus: Boolean?,
    val updateTime: Long?,
    val wonderfulEndTime: Long?,
    val wonderfulStartTime: Long?,
    val wonderfulStatus: Boolean?
)
