package cn.evrilor.data.rx.kindergarten

/**
 * 班车信息
 */
data class Bus(
        val createTime: String?,//创建时间
        val driverId: Int?,//司机Id
        val id: Int?,//公交车Id
        val kindergartenId: Int?,//幼儿园Id
        val latitude: String?,//纬度
        val license: String?,//车牌
        val longitude: String?,//经度
        val name: String?,//车名
        val status: Boolean?,//状态
        val updateTime: String?,//更新时间
        val useStatus: Boolean?
)
