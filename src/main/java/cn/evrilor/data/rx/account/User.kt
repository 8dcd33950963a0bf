/*
 * Holds one user's account and profile values, linking to kindergarten, area, balance and baby
 * records; every property is nullable, so any value may be absent and callers must handle null.
 */
package cn.evrilor.data.rx.account

import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.kindergarten.Kindergarten

/**
 * As a data class, equals, hashCode, copy and toString come from every constructor property; only
 * profileType and isDriver can be reassigned after construction, and babyList is a mutable
 * ArrayList whose contents also count toward equality.
 */
data class User(
        val age: Int?,
        val avatar: String?,
        val avatarFull: String?,
        val birthday: String?,
        val createTime: String?,
        val email: String?,
        val gender: Int?,
        val isSubordinate: Boolean?,
        val id: Int?,
        val intro: String?,
        val inviteCode: String?,
        val location: String?,
        val mobile: String?,
        val nickName: String?,
        val realName: String?,
        val roles: List<Role>?,
        val status: Boolean?,
        val statusInfo: String?,
        val studyDestination: String?,
        val targetScore: Float?,
        val testDate: String?,
        val testIetls: Boolean?,
        val updateTime: String?,
        val userName: String?,
        val teacherApply: TeacherApply?,
        val kindergarten: Kindergarten?,
        val kindergartenId: Int?,
        val province: Area?,
        val city: Area?,
        val district: Area?,
        val integralAccount: IntegralAccount?,
        val moneyAccount: MoneyAccount?,
        var profileType: String?,
        val accid: String?,
        val babyList: ArrayList<Baby>?,
        var isDriver: Boolean?

)
