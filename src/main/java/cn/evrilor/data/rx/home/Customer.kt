/*
 * Holds one customer-service record; every field is nullable, so callers must handle any missing
 * value.
 */
package cn.evrilor.data.rx.home

data class Customer(
        val createTime: Long?,
        val id: Int?,
        val mobile: String?,
        val name: String?,
        val profileType: String?,
        val status: Boolean?,
        val updateTime: Long?
)
