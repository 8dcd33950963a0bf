/*
 * Pairs a driverId with a useStatus flag; either value may be null.
 */
package cn.evrilor.data.rx.kindergarten

data class UpdateBusStatus(
        val driverId: Int?,
        val useStatus: Boolean?
)
