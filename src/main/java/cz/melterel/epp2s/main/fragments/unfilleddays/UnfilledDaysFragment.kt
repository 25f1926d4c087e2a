package cz.melterel.epp2s.main.fragments.unfilleddays

import cz.melterel.epp2s.main.fragments.historyattendance.HistoryAttendanceFragment
import cz.melterel.epp2s.main.fragments.historyattendance.HistoryFragmentUtils
import cz.melterel.epp2s.network.response.Attendance
import cz.melterel.epp2s.utils.extensions.timeFormat
import java.util.Date

/**
 * This month's working days without a record. Choosing one opens a new record for that day.
 */
class UnfilledDaysFragment : HistoryAttendanceFragment() {

    override fun showRecords(records: List<Attendance>) {
        val missedDays = HistoryFragmentUtils.getMissedDays(records, Date())
        showList(missedDays.map { timeFormat.format(it).take(10) }) {
            sharedViewModel.attendanceToModifyHolder = HistoryFragmentUtils.getTodayAttendance(missedDays[it])
        }
    }
}
