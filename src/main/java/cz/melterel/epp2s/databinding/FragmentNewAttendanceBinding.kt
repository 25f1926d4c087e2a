/*
 * Finds the record form's views at construction and keeps them as typed fields; inflate() inflates
 * fragment_new_attendance and wraps the result. NewAttendanceFragment fills the texts and spinners
 * from one Attendance and reads them back when saving.
 */
package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of fragment_new_attendance, written by hand.
 */
class FragmentNewAttendanceBinding(val root: View) {
    val etArrival: EditText = root.findViewById(R.id.et_arrival)
    val etDeparture: EditText = root.findViewById(R.id.et_departure)
    val etArrivalComment: EditText = root.findViewById(R.id.et_arrival_comment)
    val etDepartureComment: EditText = root.findViewById(R.id.et_departure_comment)
    val spinnerWorkType: Spinner = root.findViewById(R.id.spinner_work_type)
    val spinnerWorkPlace: Spinner = root.findViewById(R.id.spinner_work_place)
    val btnSave: Button = root.findViewById(R.id.btn_save)
    val btnDelete: Button = root.findViewById(R.id.btn_delete)
    /**
     * Shows the save or delete error; it is cleared before each request.
     */
    val tvErrorNewAttendance: TextView = root.findViewById(R.id.tv_error_new_attendance)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentNewAttendanceBinding(inflater.inflate(R.layout.fragment_new_attendance, parent, attach))
    }
}
