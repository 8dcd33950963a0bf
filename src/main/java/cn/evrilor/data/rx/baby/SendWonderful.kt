/*
 * Groups three ids with baby and image lists; either list may be null.
 */
package cn.evrilor.data.rx.baby

data class SendWonderful(
    val activityTypeId: Int?,
    val kindergartenId: Int?,
    val positionId: Int?,
    val wonderfulBabyList: List<WonderfulSendBaby>?,
    val wonderfulImageList: List<WonderfulSendImage>?
)
