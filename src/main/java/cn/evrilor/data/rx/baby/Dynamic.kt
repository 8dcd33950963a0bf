/*
 * Immutable record of one entry, carrying a nested Baby next to its babyId, plus content, image
 * and timestamp fields.
 */
package cn.evrilor.data.rx.baby

data class Dynamic(
    val baby: Baby?,
    val babyId: Int?,
    val classNoId: Int?,
    val content: String?,
    val bodyTemp: String?,
    val createTime: Long?,
    val dynamicDate: String?,
    val dynamicType: String?,
    val dynamicTypeId: Int?,
    val id: Int?,
    val image: String?,
    val imageFull: String?,
    val updateTime: Long?
)
