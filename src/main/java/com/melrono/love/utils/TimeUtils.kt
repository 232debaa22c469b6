package com.melrono.love.utils

import android.content.Context
import android.text.format.DateUtils
import java.util.Calendar

object TimeUtils {

    /**
     * Feed-style time of a post: 刚刚, n分钟前, n小时前 within a day, then the date in the user's
     * format, with the year only when it is not this year.
     */
    fun formatDate(context: Context, timeMillis: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timeMillis
        return when {
            // Also a time slightly ahead of this clock.
            diff < DateUtils.MINUTE_IN_MILLIS -> "刚刚"
            // Whole minutes, rounded down: 90 seconds gives 1分钟前.
            diff < DateUtils.HOUR_IN_MILLIS -> "${diff / DateUtils.MINUTE_IN_MILLIS}分钟前"
            // Likewise 23h59m gives 23小时前. From 24 hours on, the date shows.
            diff < DateUtils.DAY_IN_MILLIS -> "${diff / DateUtils.HOUR_IN_MILLIS}小时前"
            else -> {
                val year = Calendar.getInstance().apply { timeInMillis = timeMillis }.get(Calendar.YEAR)
                val thisYear = Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.YEAR)
                // Compares calendar years, not elapsed time, so a two-day-old post from last year
                // still shows its year.
                val yearFlag = if (year == thisYear) DateUtils.FORMAT_NO_YEAR else DateUtils.FORMAT_SHOW_YEAR
                DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NUMERIC_DATE or yearFlag)
            }
        }
    }
}
