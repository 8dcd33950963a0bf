/*
 * Links teacherUserId to a class and its KindergartenClassNo.
 */
package cn.evrilor.data.rx.baby

import cn.evrilor.data.rx.kindergarten.KindergartenClassNo

data class TeacherClass(
    val classId: Int?,
    val createTime: Long?,
    val id: Int?,
    val kindergartenClassNo: KindergartenClassNo?,
    val teacherUserId: Int?,
    val updateTime: Long?
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isSelect: Boolean? = false
}
