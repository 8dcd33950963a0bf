/*
 * Holds a named area with its parent id and list order.
 */
package cn.evrilor.data.rx.account

data class Area(
    val id: Int?,
    val listOrder: Int?,
    val name: String?,
    val parentId: Int?
)
