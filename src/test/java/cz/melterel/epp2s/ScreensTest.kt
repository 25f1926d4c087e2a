/*
 * Tests the lists and the record form. These are the month overview, the employee list, the missed
 * days, today's record, and editing and deleting a record from the overview. rows reads the shown
 * ListView's items as text, and choose clicks one and idles. Each test logs in as the stub user
 * whose data fits the case. svoboda has an open record, novak has employees "2" and "3", and
 * dvorakova has no records at all.
 */
package cz.melterel.epp2s

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import cz.melterel.epp2s.main.MainActivity
import cz.melterel.epp2s.main.fragments.current.CurrentAttendanceFragment
import cz.melterel.epp2s.main.fragments.historyattendance.HistoryAttendanceFragment
import cz.melterel.epp2s.main.fragments.historyattendance.HistoryFragmentUtils
import cz.melterel.epp2s.main.fragments.newattandance.NewAttendanceFragment
import cz.melterel.epp2s.utils.extensions.timeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate

class ScreensTest : AppTestBase() {

    private val today = LocalDate.now()
    private val firstDay = today.withDayOfMonth(1)

    /**
     * Gives an empty list when no ListView is shown, because the null adapter counts as 0 rows.
     */
    private val MainActivity.rows
        get() = findViewById<ListView>(R.id.list_view)?.adapter.let { rows -> List(rows?.count ?: 0) { rows!!.getItem(it).toString() } }

    private fun MainActivity.choose(row: Int) {
        shadowOf(findViewById<ListView>(R.id.list_view)).performItemClick(row)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.type(vararg texts: Pair<Int, String>) = texts.forEach { findViewById<EditText>(it.first).setText(it.second) }

    @Test
    fun overviewWarnsOfMissingDepartureAndListsMonth() {
        val main = login("svoboda", "heslo2").get()
        // svoboda has no employees, so the employee button stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_show_emp_list).visibility)
        // With an open record the overview first asks in a dialog; the negative button is expected
        // to stay on the current screen.
        main.click(R.id.btn_overview)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).click()
        assertTrue(main.screen is CurrentAttendanceFragment)
        main.click(R.id.btn_overview)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).click()
        // The open record has no departure, so the text after the dash is blank, followed by the
        // work type name.
        idleUntil("records") { main.rows == listOf("$firstDay 00:00 -   Práce") }
    }

    @Test
    fun employeeListOpensPersonsOverview() {
        val main = login("novak", "heslo1").get()
        // The button is expected to appear only once novak's employee list has arrived.
        idleUntil("employees") { main.findViewById<View>(R.id.btn_show_emp_list).visibility == View.VISIBLE }
        main.click(R.id.btn_show_emp_list)
        // Names come in the order of novak's employee ids, "2" then "3".
        assertEquals(listOf("Petr Svoboda", "Eva Dvořáková"), main.rows)
        main.choose(0)
        idleUntil("overview") { main.rows == listOf("$firstDay 00:00 -   Práce") }
    }

    @Test
    fun missedDaysOpenFormForChosenDay() {
        val main = login("dvorakova", "heslo3").get()
        main.click(R.id.btn_missed_days)
        // dvorakova has no records, so every weekday from the 1st up to today is expected, with
        // dayOfWeek values 6 and 7 dropped as Saturday and Sunday. When the month has had no
        // weekday yet the list is empty, and the click below is skipped.
        val expected = List(today.dayOfMonth) { firstDay.plusDays(it.toLong()) }.filter { it.dayOfWeek.value < 6 }.map { "$it" }
        idleUntil("missed days") { main.rows == expected && main.findViewById<View>(R.id.pb_list).visibility == View.GONE }
        expected.lastOrNull()?.let {
            main.choose(expected.lastIndex)
            assertTrue(main.text(R.id.et_arrival).startsWith(it))
        }
    }

    @Test
    fun missedDaysAreWorkingDaysWithoutRecordUpToToday() {
        // In December 2026 the 1st is a Tuesday, so the working days up to the 9th are 1–4 and
        // 7–9. Removing the 2nd and 8th, which have records, leaves 1, 3, 4, 7 and 9. The November
        // record does not count, and today, the 9th, is missed even though it is still morning.
        val records = listOf("2026-12-02 08:00", "2026-12-08 07:00", "2026-11-30 08:00")
            .map { HistoryFragmentUtils.getTodayAttendance(timeFormat.parse(it)!!) }
        assertEquals(listOf("2026-12-01", "2026-12-03", "2026-12-04", "2026-12-07", "2026-12-09"),
            HistoryFragmentUtils.getMissedDays(records, timeFormat.parse("2026-12-09 10:00")!!).map { timeFormat.format(it).take(10) })
    }

    @Test
    fun todaysRecordIsSavedOrRefused() {
        val main = login("dvorakova", "heslo3").get()
        main.click(R.id.btn_today_attendance)
        assertTrue(main.text(R.id.et_arrival).startsWith("$today"))
        // A blank arrival makes the stub refuse the save with status 400.
        main.type(R.id.et_arrival to "")
        main.click(R.id.btn_save)
        idleUntil("refusal") { main.text(R.id.tv_error_new_attendance) == "Chybí čas příchodu" }

        main.type(R.id.et_arrival to "$today 08:00", R.id.et_departure to "$today 16:00",
            R.id.et_arrival_comment to "Ráno", R.id.et_departure_comment to "Večer")
        // Position 1 is work type "2"; the workplace spinner stays at position 0, which is "10".
        main.findViewById<Spinner>(R.id.spinner_work_type).setSelection(1)
        main.click(R.id.btn_save)
        idleUntil("main screen") { main.screen is CurrentAttendanceFragment }
        // Person "3" is dvorakova, the user who is logged in.
        assertEquals(listOf("3", "$today 08:00", "$today 16:00", "Ráno", "Večer", "2", "10"), server.records.last().run {
            listOf(person, arrival, departure, arrivalcomment, departurecomment, act_type?.id, loc?.id)
        })
    }

    @Test
    fun overviewRecordIsEditedAndDeleted() {
        val main = login("novak", "heslo1").get()
        main.click(R.id.btn_overview)
        // novak's month holds only the seeded record.
        idleUntil("records") { main.rows.size == 1 }
        main.choose(0)
        assertTrue(main.screen is NewAttendanceFragment)
        assertEquals("Porada", main.text(R.id.et_arrival_comment))
        // Positions 1 and 1 are work type "2" and workplace "11", the values of the seeded record.
        assertEquals(listOf(1, 1), listOf(R.id.spinner_work_type, R.id.spinner_work_place).map { main.findViewById<Spinner>(it).selectedItemPosition })
        main.type(R.id.et_arrival_comment to "Opraveno")
        main.click(R.id.btn_save)
        idleUntil("overview") { main.screen is HistoryAttendanceFragment && main.rows.size == 1 }
        // The stub replaces every field from the request, so work type "2" is kept only because
        // the form sent it back.
        assertEquals(listOf("Opraveno", "2"), server.records.first { it.person == "1" }.run { listOf(arrivalcomment, act_type?.id) })

        main.choose(0)
        main.click(R.id.btn_delete)
        // The list counts as reloaded only once its progress bar is gone and no row remains.
        idleUntil("overview") { main.screen is HistoryAttendanceFragment && main.findViewById<View>(R.id.pb_list).visibility == View.GONE && main.rows.isEmpty() }
        assertTrue(server.records.none { it.person == "1" })
    }
}
