/*
 * Holds point account totals for one user, with every field nullable.
 */
package cn.evrilor.data.rx.point

data class Point(
    val accExpend: Int?,
    val accIncome: Int?,
    val available: Int?,
    val frozen: Int?,
    val frozenStatus: Boolean?,
    val id: Int?,
    val total: Int?,
    val userId: Int?
)
