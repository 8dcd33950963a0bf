/*
 * Read-only attendance record for one baby; every property is nullable, and the gate and the bus
 * each have a status flag and a time.
 */
package cn.evrilor.data.rx.baby

data class Attendance(
    val attendanceDate: String?,
    val bodyTemp: String?,
    val baby: Baby?,
    val babyId: Int?,
    val classNoId: Int?,
    val createTime: Long?,
    val id: Int?,
    val schoolBusStatus: Boolean?,
    val schoolGateImage: String?,
    val schoolGateImageFull: String?,
    val schoolGateStatus: Boolean?,
    val schoolGateTime: Long?,
    val schoolBusTime: Long?,
    val updateTime: Long?
)
