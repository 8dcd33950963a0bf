package cn.evrilor.data.rx.kindergarten

/**
 * 园所
 */
data class Kindergarten(val avatar: String?,
                        val basisEndTime: Long?,
                        val basisStartTime: Long?,
                        val basisStatus: Boolean?,
                        val contactMobile: String?,
                        val contactName: String?,
                        val createTime: Long?,
                        val deductionNumber: Int?,
                        val id: Int?,
                        val location: String?,
                        val groupChatSwitch: Boolean?,
                        val name: String?,
                        val introduction: String?,
                        val rechargeNumber: Int?,
                        val status: Boolean?,
                        val sysUserId: Int?,
                        val updateTime: Long?)
