/*
 * Request body posted by OrderApi.Service.createOrder; every field is nullable.
 */
package cn.evrilor.data.rx.order

data class CreateOrderRequest(
        val cashTicketAccountId: Int?,
        val levelId: Int?,
        val orderType: String?,
        val rechargeNumber: Int?
)
