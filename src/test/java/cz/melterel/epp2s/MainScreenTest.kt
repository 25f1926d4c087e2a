/*
 * Covers logging in, the card that shows the last record, sending a departure, an expired token
 * and the offline state. It also checks how the repository turns HTTP failures into exceptions,
 * and how calculateTime counts. The stub seeds novak with a closed record from 00:00 to 08:30 on
 * the first day of the month and svoboda with an open one. So the two users see the arrival button
 * and the departure button respectively. Server state is changed between steps to force a refusal
 * and then a success within one test.
 */
package cz.melterel.epp2s

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import cz.melterel.epp2s.login.LoginActivity
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.main.fragments.current.CurrentAttendanceFragment
import cz.melterel.epp2s.network.AuthenticationFailedException
import cz.melterel.epp2s.network.BadRequestException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.ErrorException
import cz.melterel.epp2s.network.UnauthorizedException
import cz.melterel.epp2s.network.request.DepartureRequestBody
import cz.melterel.epp2s.network.request.UserLoginRequestBody
import cz.melterel.epp2s.utils.extensions.calculateTime
import cz.melterel.epp2s.utils.extensions.timeFormat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate
import java.util.Date

class MainScreenTest : AppTestBase() {

    /**
     * The stub builds its seeded times from the same first day of the current month, so expected
     * texts can be written with it.
     */
    private val firstDay = LocalDate.now().withDayOfMonth(1).toString()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun logInChecksPasswordStoresTokenAndOpensMainScreen() {
        val login = startApp().get()
        // A wrong password gets status 403 from the stub, and the login screen stays open with the
        // server's message.
        login.logIn("novak", "spatne")
        idleUntil("refusal") { login.text(R.id.tv_error_login) == "Neplatné jméno nebo heslo" }
        assertFalse(login.isFinishing)

        val main = login("novak", "heslo1").get()
        assertTrue(SharedPreffLoginHelper(app).getToken().token != null)
        assertTrue(main.screen is CurrentAttendanceFragment)
    }

    @Test
    fun mainScreenShowsLastRecord() {
        val main = login("novak", "heslo1").get()
        // The spent time of 8:30 comes from 00:00 to 08:30; workplace "11" and work type "2" are
        // shown by their names.
        assertEquals(listOf("$firstDay 00:00", "$firstDay 08:30", "Porada", "Hotovo", "Sklad Brno", "Služební cesta", "8:30"),
            listOf(R.id.tv_arriv_time, R.id.tv_leave_time, R.id.tv_comment_arrival, R.id.tv_comment_departure,
                R.id.tv_work_place_location, R.id.tv_activity_type, R.id.tv_spend_time).map { main.text(it) })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_arrival_departure).visibility)
        assertEquals("Příchod", main.text(R.id.btn_arrival_departure))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_send_departure).visibility)
    }

    @Test
    fun sendDepartureClosesOpenRecordOrShowsRefusal() {
        val main = login("svoboda", "heslo2").get()
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_arrival_departure).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_send_departure).visibility)
        val record = server.records.single { it.person == "2" }

        // With a departure set directly on the server, the stub finds no open record and refuses
        // with 400. The app shows that message after "Chyba " in a dialog.
        record.departure = "$firstDay 12:00"
        main.sendDeparture("Jinde")
        idleUntil("refusal") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message == "Chyba Není zadán příchod" }

        // Clearing the departure reopens the record, so the next departure is accepted and stamped
        // by the stub with the current minute.
        record.departure = null
        main.sendDeparture("Konec")
        idleUntil("departure on the card") { main.text(R.id.tv_comment_departure) == "Konec" }
        assertEquals(record.departure, main.text(R.id.tv_leave_time))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_send_departure).visibility)
    }

    @Test
    fun expiredTokenLogsOut() {
        // This token is unknown to the stub, so the first authorised request gets status 401.
        SharedPreffLoginHelper(app).setToken("stary")
        val login = startApp().get()
        // With a token stored, the login screen finishes at once and starts the main screen
        // without asking for a login.
        assertTrue(login.isFinishing)
        val main = openMain(login).get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Přihlášení vypršelo", shadowOf(dialog).title)
        assertEquals("Opakujte přihlášení", shadowOf(dialog).message)
        // Confirming the expiry dialog is expected to clear the stored token and start
        // LoginActivity.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).click()
        assertNull(SharedPreffLoginHelper(app).getToken().token)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineDisablesButtons() {
        val controller = login("novak", "heslo1")
        val main = controller.get()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // A null active network makes isNetworkConnected false; pausing and resuming the activity
        // makes the screen check it again.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        controller.pause().resume()
        assertFalse(main.findViewById<Button>(R.id.btn_overview).isEnabled)
        assertEquals(app.getString(R.string.internet_connection_lost), main.text(R.id.tv_error_current_fragment))

        // The saved network info is restored so the same check passes again.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        controller.pause().resume()
        assertTrue(main.findViewById<Button>(R.id.btn_overview).isEnabled)
        assertEquals("", main.text(R.id.tv_error_current_fragment))
    }

    @Test
    fun repositoryTurnsHttpFailuresIntoExceptions() = runBlocking {
        // Each call fails by a different path: a wrong password (403), an unknown token (401), a
        // departure while novak's only record is closed (400) and a delete of an id the stub does
        // not have (404). The lists are compared pairwise, so their order matters.
        val failures = listOf(
            runCatching { EPPRepository("").login(UserLoginRequestBody("novak", "x", "test")) },
            runCatching { EPPRepository("stary").getCurrentAttendance() },
            runCatching { EPPRepository(EPPRepository("").login(UserLoginRequestBody("novak", "heslo1", "test")).token!!).sendDepartureRequest(DepartureRequestBody(false, "")) },
            runCatching { EPPRepository(EPPRepository("").login(UserLoginRequestBody("novak", "heslo1", "test")).token!!).deleteAttendance(99) }
        ).map { it.exceptionOrNull()!! }
        assertEquals(listOf(AuthenticationFailedException::class, UnauthorizedException::class, BadRequestException::class, ErrorException::class),
            failures.map { it::class })
        assertEquals(listOf("Neplatné jméno nebo heslo", "Přihlášení vypršelo", "Není zadán příchod", "Záznam nenalezen"), failures.map { it.message })
    }

    @Test
    fun calculateTimeCountsToDepartureOrNow() {
        // 08:00 to 16:30 is 510 minutes, which is 8 h and 30 min.
        assertEquals("8:30", calculateTime("2026-12-01 08:00", "2026-12-01 16:30"))
        // The formatted start drops its seconds, so it lies 90 to just under 91 minutes before
        // now, and integer division still gives 90 minutes, or "1:30".
        assertEquals("1:30", calculateTime(timeFormat.format(Date(System.currentTimeMillis() - 90 * 60000)), null))
        // An arrival that cannot be parsed gives a blank, and so does a departure that cannot be
        // parsed.
        assertEquals("", calculateTime("", "2026-12-01 16:30"))
        assertEquals("", calculateTime("2026-12-01 08:00", "pozdě"))
    }
}
