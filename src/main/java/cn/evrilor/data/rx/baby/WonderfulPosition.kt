/*
 * Named position with a description, tied to a kindergarten by kindergartenId, and every field is
 * nullable.
 */
package cn.evrilor.data.rx.baby

data class WonderfulPosition(
    val createTime: Long?,
    val description: String?,
    val id: Int?,
    val kindergartenId: Int?,
    val name: String?,
    val updateTime: Long?
)
