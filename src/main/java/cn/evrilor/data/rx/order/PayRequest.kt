/*
 * Request body for both pay calls: the order number plus one trade type per provider.
 */
package cn.evrilor.data.rx.order

data class PayRequest(
    val aliTradeType: String?,
    val orderNo: String?,
    val wxTradeType: String?
)
