/*
 * Holds a baby's details in mutable, nullable properties, so each one may be left unset or changed
 * after construction.
 */
package cn.evrilor.data.rx.baby

data class AddBaby(
    var avatar: String?,
    var birthday: String?,
    var classNumbering: String?,
    var gender: Int?,
    var identity: String?,
    var babyNumbering: String?,
    var babyNo: String?,
    var kindergartenNumbering: String?,
    var parent: String?,
    var name: String?
)
