/*
 * Fills the last-attendance card from one Attendance record; setData only forwards to
 * fillCardAttendance. Each missing text field, or a missing location or activity object, is shown
 * as empty text.
 */
package cz.melterel.epp2s.main.fragments.current

import cz.melterel.epp2s.databinding.CardLastRecordBinding
import cz.melterel.epp2s.network.response.Attendance
import cz.melterel.epp2s.utils.extensions.calculateTime

class CardAttendanceUIController(private val cardAttendance: CardLastRecordBinding) {


    /**
     * Set data to UI
     */
    fun setData(attendance: Attendance) {
        fillCardAttendance(attendance)
    }

    /**
     * Set data to card
     */
    private fun fillCardAttendance(attendance: Attendance) {
        cardAttendance.tvArrivTime.text = attendance.arrival ?: ""
        cardAttendance.tvLeaveTime.text = attendance.departure ?: ""
        cardAttendance.tvCommentArrival.text = attendance.arrivalcomment ?: ""
        cardAttendance.tvCommentDeparture.text = attendance.departurecomment ?: ""
        cardAttendance.tvWorkPlaceLocation.text = attendance.loc?.name ?: ""
        cardAttendance.tvActivityType.text = attendance.act_type?.name ?: ""
        // A missing arrival is passed to calculateTime as empty text, while departure is passed
        // unchanged and may be null; calculateTime decides what the spent-time field shows.
        cardAttendance.tvSpendTime.text = calculateTime(attendance.arrival ?: "", attendance.departure)
    }
}
