/*
 * Immutable record with id, name, description, kindergarten id and Long timestamps, all nullable.
 */
package cn.evrilor.data.rx.baby

data class WonderfulType(val createTime: Long?,
                    val description: String?,
                    val id: Int?,
                    val kindergartenId: Int?,
                    val name: String?,
                    val updateTime: Long?)
