/*
 * Order record returned inside the createOrder response, carrying amounts, payment flags,
 * timestamps and the related User.
 */
package cn.evrilor.data.rx.order

import cn.evrilor.data.rx.account.User

/**
 * Every field is nullable except user, which must be present when an Order is constructed.
 */
data class Order(
        val actualPayAmount: Float?,
        val bizOrderNo: String?,
        val cashTicketAccountId: Int?,
        val createTime: String?,
        val deleteStatus: Boolean?,
        val difficultyLevelId: Int?,
        val id: Int?,
        val offsetAmount: Float?,
        val orderType: String?,
        val payStatus: Boolean?,
        val payTime: String?,
        val payType: String?,
        val rechargeNumber: Int?,
        val shouldPayAmount: Float?,
        val updateTime: String?,
        val useTicket: Boolean?,
        val userId: Int?,
        val user: User
)
