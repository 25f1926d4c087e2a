package cz.melterel.epp2s.main.fragments.historyattendance

import cz.melterel.epp2s.network.response.Attendance
import cz.melterel.epp2s.utils.extensions.timeFormat
import java.util.Calendar
import java.util.Date

object HistoryFragmentUtils {

    /**
     * A record not yet on the server, arriving on the given day at its time.
     */
    fun getTodayAttendance(date: Date) = Attendance(null, timeFormat.format(date), null, null, null, null, null)

    /**
     * The first and the last day of the date's month, as the range queries take them.
     */
    fun getMonthRange(date: Date): Pair<String, String> {
        val calendar = Calendar.getInstance().apply { time = date }
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val start = timeFormat.format(calendar.time).take(10)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return start to timeFormat.format(calendar.time).take(10)
    }

    /**
     * The working days (Mon-Fri) of today's month, up to today, on which no record arrives.
     */
    fun getMissedDays(records: List<Attendance>, today: Date): List<Date> {
        val filledDays = records.mapNotNull { it.arrival?.take(10) }.toSet()
        val calendar = Calendar.getInstance().apply { time = today }
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val missedDays = mutableListOf<Date>()
        while (!calendar.time.after(today)) {
            val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY &&
                timeFormat.format(calendar.time).take(10) !in filledDays) missedDays.add(calendar.time)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return missedDays
    }
}
