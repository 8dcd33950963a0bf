/*
 * Describes one class category belonging to a kindergarten, linked through kindergartenId.
 */
package cn.evrilor.data.rx.kindergarten

/**
 * Every property is nullable, so code reading a category must handle null for any field.
 */
data class KindergartenClassCategory(val createTime: Long?,
                                     val description: String?,
                                     val id: Int?,
                                     val kindergartenId: Int?,
                                     val level: Int?,
                                     val name: String?,
                                     val status: Boolean?,
                                     val updateTime: Long?)
