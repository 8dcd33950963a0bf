/*
 * Holds user fields that all default to null, so a caller can fill in only some of them.
 */
package cn.evrilor.data.rx.account

/**
 * Only avatar, gender and nickName are var, so just those three can be reassigned after
 * construction.
 */
data class UserApiPatch(
        val age: Int? = null,
        var avatar: String? = null,
        val birthday: String? = null,
        val cityId: Int? = null,
        val districtId: Int? = null,
        var gender: Int? = null,
        val intro: String? = null,
        val location: String? = null,
        var nickName: String? = null,
        val provinceId: Int? = null,
        val realName: String? = null
)
