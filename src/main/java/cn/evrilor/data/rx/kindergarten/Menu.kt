/*
 * Holds one dated menu for a kindergarten, with its weekday label and nested detail entries, all
 * nullable.
 */
package cn.evrilor.data.rx.kindergarten

data class Menu(
    val createTime: Long?,
    val endStatus: Boolean?,
    val id: Int?,
    val kindergartenId: Int?,
    val menuDate: String?,
    val menuDetailsList: List<MenuDetails>?,
    val status: Boolean?,
    val updateTime: Long?,
    val week: String?
)
