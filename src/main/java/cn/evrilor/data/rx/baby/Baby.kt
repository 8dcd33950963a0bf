package cn.evrilor.data.rx.baby

import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenClassNo

/**
 * All fields are nullable, so callers must handle any of them being absent.
 */
data class Baby(
        val avatar: String?,//宝宝头像
        val avatarFull: String?,//宝宝静态头像
        val babyPermission: BabyPermission?,//宝宝权限
        val birthday: Long?,//宝宝生日
        val classNoId: Int?,//宝宝所在班级id
        val createTime: Long?,//宝宝创建时间
        val distributionStatus: Boolean?,//是否可见 true 是 false 否
        val gender: Int?,//宝宝性别，1：男，0：女
        val id: Int?,//宝宝id
        var kindergarten: Kindergarten?,//幼儿园对象
        var kindergartenClassNo: KindergartenClassNo?,//	幼儿园班级对象
        val kindergartenId: Int?,//宝宝所属幼儿园id
        val name: String?,//宝宝姓名
        val parentIdentity: String?,//宝宝家长身份
        val parentMobile: String?,//宝宝家长电话
        val parentName: String?,//宝宝家长姓名
        val status: Boolean?,//宝宝状态，true 删除，false 未删除
        val updateTime: Long?//最后更新时间
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and a copy starts
     * with false.
     */
    var isSelect: Boolean? = false
}
