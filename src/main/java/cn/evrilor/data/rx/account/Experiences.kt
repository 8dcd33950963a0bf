/*
 * A company, a position and string start and end times, tied to userId and teacherApplyId.
 */
package cn.evrilor.data.rx.account

data class Experiences(
    val company: String?,
    val endTime: String?,
    val id: String?,
    val position: String?,
    val startTime: String?,
    val teacherApplyId: Int?,
    val userId: Int?
)
