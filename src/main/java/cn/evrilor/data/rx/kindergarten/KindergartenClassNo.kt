/*
 * Holds one kindergarten class as the data layer returns it. Every field is nullable, and the baby
 * list is a var, so it can be replaced after the object is created.
 */
package cn.evrilor.data.rx.kindergarten

import cn.evrilor.data.rx.baby.Baby

data class KindergartenClassNo(
    val classCategoryId: String?,
    val classNo: String?,
    val createTime: Long?,
    val createType: String?,
    val createUserId: Int?,
    val id: Int?,
    val kindergartenClassCategory: KindergartenClassCategory?,
    val kindergartenId: Int?,
    val name: String?,
    val participateAmount: Int?,
    val status: Boolean?,
    val tid: String?,
    val updateTime: Long?,
    var baby: List<Baby>?,
    val classNumbering: String?
)
