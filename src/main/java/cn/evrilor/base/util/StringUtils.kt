package cn.evrilor.base.util

import java.util.Calendar
import java.util.Date

/**
 * Text helpers for showing data.
 */
object StringUtils {

    /**
     * Full years from birth to today; 0 for a birth date in the future.
     */
    fun getAgeByBirth(birth: Date): Int {
        val now = Calendar.getInstance()
        val born = Calendar.getInstance()
        born.time = birth
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        // Not a full year yet when this year's birthday is still ahead.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
                (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                        now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--
        }
        return if (age < 0) 0 else age
    }
}
