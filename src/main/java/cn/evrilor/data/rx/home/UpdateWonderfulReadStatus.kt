/*
 * Carries one baby id, which may be null; equality compares that id alone.
 */
package cn.evrilor.data.rx.home

data class UpdateWonderfulReadStatus(
    val babyId: Int?
)
