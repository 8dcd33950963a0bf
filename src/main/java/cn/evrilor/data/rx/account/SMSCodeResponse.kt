/*
 * Every field has a default (id 0, strings empty), so SMSCodeResponse() needs no arguments; only
 * code can be reassigned.
 */
package cn.evrilor.data.rx.account

data class SMSCodeResponse(
        val id: Int? = 0,
        val itac: String? = "",
        val receiveTarget: String? = "",
        var code: String? = ""
)
