/*
 * Holds a child's registration details, such as name, birthday, gender and kindergarten number, as
 * nullable vars that can be reassigned after construction.
 */
package cn.evrilor.data.rx.account

data class RegisterBaby(
        var avatar: String?,
        var birthday: String?,
        var babyNo: String?,
        var classNoId: Int?,
        var classNumbering: String?,
        var gender: Int?,
        var kindergartenNo: String?,
        var name: String?,
        var parentIdentity: String?
)
