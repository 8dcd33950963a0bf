/*
 * Kindergarten application payload: the applicant's contact, the kindergarten's entry contact, and
 * the kindergarten's name and location, all nullable.
 */
package cn.evrilor.data.rx.kindergarten

data class ApplyKindergarten(
        val contactMobile: String?,//	联系人手机号
        val contactName: String?,//	联系人姓名
        val kindergartenContactName: String?,//	入园联系人姓名
        val kindergartenEnteringMobile: String?,//	入园联系人手机号
        val location: String?,//	幼儿园位置
        val name: String?//	幼儿园名称
)
