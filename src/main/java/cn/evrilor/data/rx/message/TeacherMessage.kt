/*
 * Immutable record of a stored message that adds read tracking, campus, push state, timestamps and
 * author type to the fields of an outgoing message.
 */
package cn.evrilor.data.rx.message

import cn.evrilor.data.rx.account.User

/**
 * Every property is nullable, so an absent value is held as null; data-class equality, copy and
 * toString cover all seventeen constructor properties.
 */
data class TeacherMessage (
    val alreadyRead: Int?,                        // 已读标记
    val alreadyReadUser: List<User>?,             // 已读用户
    val belongKindergartenId: Int?,               // 所属园区id
    val createTime: Long?,                        // 创建时间
    val id: Int?,
    val messageTotal: Int?,
    val noticeRange: String?,                     // 发送范围
    val noticeRangeId: List<String>?,             // 发送范围id
    val noticeType: String?,                      // 通知类型
    val pushFlag: Boolean?,                       // 是否已推送
    val text: String?,                            // 正文
    val title: String?,                           // 标题
    val type: String?,                            // 类型
    val updateTime: Long?,                        // 更新时间
    val url: String?,
    val userId: Int?,                             // 用户id
    val userType: String?                         // 用户类型
)
