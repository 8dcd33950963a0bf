package cn.evrilor.qianqianjiayuan.helper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeTools {

    /**
     * A short time relative to now: 刚刚, N分钟前, N小时前 (today), 昨天, MM-dd this year, else
     * yyyy-MM-dd; with showTime the days carry HH:mm too.
     */
    fun getTimeStringAutoShort2(date: Date, showTime: Boolean): String {
        val minutes = (System.currentTimeMillis() - date.time) / 60000
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { time = date }
        val sameYear = now[Calendar.YEAR] == then[Calendar.YEAR]
        val days = now[Calendar.DAY_OF_YEAR] - then[Calendar.DAY_OF_YEAR]
        val time = if (showTime) " HH:mm" else ""
        val pattern = when {
            minutes < 1 -> return "刚刚"
            minutes < 60 -> return "${minutes}分钟前"
            sameYear && days == 0 -> return "${minutes / 60}小时前"
            sameYear && days == 1 -> "'昨天'$time"
            sameYear -> "MM-dd$time"
            else -> "yyyy-MM-dd$time"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }
}
