/*
 * Carries latitude and longitude as strings rather than numbers; either may be null.
 */
package cn.evrilor.data.rx.kindergarten

data class UploadBusLocation(
        val latitude: String?,
        val longitude: String?
)
