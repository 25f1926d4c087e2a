/*
 * Finds the arrival form's views in the inflated layout at construction and keeps them as typed
 * fields, so callers reach them without further lookups. inflate() inflates fragment_arrival and
 * wraps the result. Each field is non-null, so a layout without one of these ids makes
 * construction throw.
 */
package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of fragment_arrival, written by hand.
 */
class FragmentArrivalBinding(val root: View) {
    val spinnerChooseWorktype: Spinner = root.findViewById(R.id.spinner_choose_worktype)
    val spinnerChooseWorkPlace: Spinner = root.findViewById(R.id.spinner_choose_work_place)
    val etSendArrivalComment: EditText = root.findViewById(R.id.et_send_arrival_comment)
    val checkBoxSaveInputs: CheckBox = root.findViewById(R.id.check_box_save_inputs)
    val checkBoxSendLocation: CheckBox = root.findViewById(R.id.check_box_send_location)
    val tvLocationStatus: TextView = root.findViewById(R.id.tv_location_status)
    val btnSendArrival: Button = root.findViewById(R.id.btn_send_arrival)
    val pbArrivalFragment: ProgressBar = root.findViewById(R.id.pb_arrival_fragment)
    val tvErrorArrivalFragment: TextView = root.findViewById(R.id.tv_error_arrival_fragment)

    companion object {
        // With attach true and a non-null parent, LayoutInflater returns the parent, so root is
        // then the parent and the lookups search all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentArrivalBinding(inflater.inflate(R.layout.fragment_arrival, parent, attach))
    }
}
