/*
 * Finds the views of a last-record card under the given root and keeps them as typed fields. It
 * has no inflate of its own: FragmentCurrentAttendanceBinding builds it from the card's view, so
 * its lookups search only inside that card.
 */
package cz.melterel.epp2s.databinding

import android.view.View
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of card_last_record, written by hand; the card is included in other layouts.
 */
class CardLastRecordBinding(val root: View) {
    val tvArrivTime: TextView = root.findViewById(R.id.tv_arriv_time)
    val tvLeaveTime: TextView = root.findViewById(R.id.tv_leave_time)
    val tvCommentArrival: TextView = root.findViewById(R.id.tv_comment_arrival)
    val tvCommentDeparture: TextView = root.findViewById(R.id.tv_comment_departure)
    val tvWorkPlaceLocation: TextView = root.findViewById(R.id.tv_work_place_location)
    val tvActivityType: TextView = root.findViewById(R.id.tv_activity_type)
    val tvSpendTime: TextView = root.findViewById(R.id.tv_spend_time)
}
