/*
 * Relates a User to a Baby by ids, plus invitation fields; every property is nullable.
 */
package cn.evrilor.data.rx.baby

import cn.evrilor.data.rx.account.User

data class UserBaby(
    val baby: Baby?,
    val babyId: Int?,
    val createTime: Long?,
    val id: Int?,
    val invitationStatus: Boolean?,
    val invitationUserId: Int?,
    val userId: Int?,
    val user: User?
)
