/*
 * Holds one help entry with nullable fields, and times kept as Long values.
 */
package cn.evrilor.data.rx.help

data class Help(
        val content: String?,
        val coverImg: String?,
        val createTime: Long?,
        val id: Int?,
        val title: String?,
        val updateTime: Long?
)
