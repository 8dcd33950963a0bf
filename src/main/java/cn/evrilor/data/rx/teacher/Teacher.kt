/*
 * Holds one teacher record from the list endpoints; every field is nullable, so any value may be
 * absent and needs a null check.
 */
package cn.evrilor.data.rx.teacher

data class Teacher (
  val accid: String?,
  val birthday: Long?,
  val createTime: Long?,
  val deleteStatus: Boolean?,
  val gender: Int?,
  val id: Int?,
  val inviteCode: String?,
  val kindergartenId: Int?,
  val mobile: String?,
  val nickName: String?,
  val profileType: String?,
  val realName: String?,
  val status: Boolean?,
  val updateTime: Long?,
  val userName: String?,
  val avatarFull: String?
)
