package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of card_last_record, written by hand.
 */
class CardLastRecordBinding(val root: View) {
    val tvArrivTime: TextView = root.findViewById(R.id.tv_arriv_time)
    val tvLeaveTime: TextView = root.findViewById(R.id.tv_leave_time)
    val tvCommentArrival: TextView = root.findViewById(R.id.tv_comment_arrival)
    val tvCommentDeparture: TextView = root.findViewById(R.id.tv_comment_departure)
    val tvWorkPlaceLocation: TextView = root.findViewById(R.id.tv_work_place_location)
    val tvActivityType: TextView = root.findViewById(R.id.tv_activity_type)
    val tvSpendTime: TextView = root.findViewById(R.id.tv_spend_time)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            CardLastRecordBinding(inflater.inflate(R.layout.card_last_record, parent, attach))
    }
}
