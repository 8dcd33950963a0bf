/*
 * Describes a role by id, name, remark and a system flag, all nullable.
 */
package cn.evrilor.data.rx.account

data class Role(
        val id: Int?,
        val name: String?,
        val remark: String?,
        val system: Boolean?
)
