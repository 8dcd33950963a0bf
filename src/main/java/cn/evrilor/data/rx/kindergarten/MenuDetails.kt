/*
 * Holds one menu item's data, nesting a full MenuType object beside the plain menuTypeId; every
 * field may be null.
 */
package cn.evrilor.data.rx.kindergarten

data class MenuDetails(
        val createTime: Long?,
        val id: Int?,
        val image: String?,
        val imageFull: String?,
        val menuId: Int?,
        val menuType: MenuType?,
        val menuTypeId: Int?,
        val name: String?,
        val updateTime: Long?
)
