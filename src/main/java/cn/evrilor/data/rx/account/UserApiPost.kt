/*
 * Carries account fields that all default to null except mobile, which has no default and so must
 * always be passed, even if as null.
 */
package cn.evrilor.data.rx.account

data class UserApiPost(
        val age: Int? = null,
        val cityId: Int? = null,
        val districtId: Int? = null,
        val email: String? = null,
        val itac: String? = null,
        var baby: RegisterBaby? = null,
        val location: String? = null,
        val mobile: String?,
        var password: String? = null,
        val provinceId: Int? = null,
        val studyDestination: String? = null,
        val targetScore: Int? = null,
        val testDate: String? = null,
        val testIETLS: Boolean? = null
) {

    /**
     * Passes arguments by position in declaration order: itac fills the fifth slot, phone goes to
     * mobile and password to password, and every other field is null.
     */
    constructor(itac: String, phone: String, password: String) :
            this(
                    null, null, null, null,
                    itac, null, null,
                    phone, password, null,
                    null, null, null,
                    null
            )
}
