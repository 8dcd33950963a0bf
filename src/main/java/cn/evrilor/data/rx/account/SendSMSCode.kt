/*
 * Unlike SMSCodeResponse, neither field has a default, so itac and receiveTarget must both be
 * passed.
 */
package cn.evrilor.data.rx.account

data class SendSMSCode(
        val itac: String?,
        val receiveTarget: String?
)
