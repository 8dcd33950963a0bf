/*
 * Describes a menu category tied to a kindergartenId, with a nullable Boolean status and Long
 * create and update times.
 */
package cn.evrilor.data.rx.kindergarten

data class MenuType(
        val createTime: Long?,
        val id: Int?,
        val kindergartenId: Int?,
        val name: String?,
        val status: Boolean?,
        val updateTime: Long?
)
