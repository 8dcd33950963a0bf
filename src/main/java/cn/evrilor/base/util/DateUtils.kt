/*
 * Formats epoch milliseconds as date, or date and minute, text in the default time zone, building
 * a fresh formatter each call.
 */
package cn.evrilor.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    fun formatDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))

    fun formatDataTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))
}
