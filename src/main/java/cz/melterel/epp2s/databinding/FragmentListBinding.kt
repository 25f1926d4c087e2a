/*
 * Finds the views of the shared list layout, a progress bar, an error text and a list, and keeps
 * them as fields. EmpListFragment and HistoryAttendanceFragment both inflate it through inflate().
 */
package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of fragment_list, written by hand.
 */
class FragmentListBinding(val root: View) {
    val pbList: ProgressBar = root.findViewById(R.id.pb_list)
    val tvErrorList: TextView = root.findViewById(R.id.tv_error_list)
    val listView: ListView = root.findViewById(R.id.list_view)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentListBinding(inflater.inflate(R.layout.fragment_list, parent, attach))
    }
}
