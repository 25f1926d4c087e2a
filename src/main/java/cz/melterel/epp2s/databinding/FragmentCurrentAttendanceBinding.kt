/*
 * Finds the current attendance screen's views and keeps them as typed fields. inflate() inflates
 * fragment_current_attendance and wraps the result. The included card gets its own binding, so its
 * fields are reached through cardAttendanceParameters.
 */
package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of fragment_current_attendance, written by hand.
 */
class FragmentCurrentAttendanceBinding(val root: View) {
    /**
     * Starting from the card's view keeps the card's lookups inside it, even if other parts of the
     * screen reuse the same ids.
     */
    val cardAttendanceParameters = CardLastRecordBinding(root.findViewById(R.id.card_attendance_parameters))
    val pbLoading: ProgressBar = root.findViewById(R.id.pb_loading)
    val tvErrorCurrentFragment: TextView = root.findViewById(R.id.tv_error_current_fragment)
    val btnArrivalDeparture: Button = root.findViewById(R.id.btn_arrival_departure)
    val btnSendDeparture: Button = root.findViewById(R.id.btn_send_departure)
    val btnOverview: Button = root.findViewById(R.id.btn_overview)
    val btnTodayAttendance: Button = root.findViewById(R.id.btn_today_attendance)
    val btnMissedDays: Button = root.findViewById(R.id.btn_missed_days)
    val btnShowEmpList: Button = root.findViewById(R.id.btn_show_emp_list)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentCurrentAttendanceBinding(inflater.inflate(R.layout.fragment_current_attendance, parent, attach))
    }
}
