/*
 * Tests the arrival form. It sends an arrival to the stub server and checks the refusal while a
 * record is open. It checks that spinner choices are kept in ArrivalDataSharedPrefferences only
 * while saving is ticked, and that a position is attached when location was asked for. The UI
 * tests log in as novak, user "1", whose seeded record is closed, so the main screen offers an
 * arrival. The location client is replaced by a dynamic proxy, and the last test drives
 * ArrivalViewModel directly without any screen.
 */
package cz.melterel.epp2s

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Tasks
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.main.MainActivity
import cz.melterel.epp2s.main.fragments.arrival.ArrivalDataSharedPrefferences
import cz.melterel.epp2s.main.fragments.arrival.ArrivalFragment
import cz.melterel.epp2s.main.fragments.arrival.ArrivalViewModel
import cz.melterel.epp2s.main.fragments.current.CurrentAttendanceFragment
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.request.UserLoginRequestBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.EppStubServer
import java.lang.reflect.Proxy

class ArrivalTest : AppTestBase() {

    /**
     * Read each time, since Robolectric gives each test its own Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.openArrival(): ArrivalFragment {
        click(R.id.btn_arrival_departure)
        // The stub's workplace list has two entries, so a count of 2 means the code lists have
        // loaded into the spinner.
        idleUntil("dials") { findViewById<Spinner>(R.id.spinner_choose_work_place)?.adapter?.count == 2 }
        return screen as ArrivalFragment
    }

    /**
     * Positions are indexes into the spinners' lists in the stub's order: work types 1, 2, 3 and
     * workplaces 10, 11.
     */
    private fun MainActivity.sendArrival(workType: Int, workPlace: Int, save: Boolean) {
        findViewById<Spinner>(R.id.spinner_choose_worktype).setSelection(workType)
        findViewById<Spinner>(R.id.spinner_choose_work_place).setSelection(workPlace)
        findViewById<CheckBox>(R.id.check_box_save_inputs).isChecked = save
        click(R.id.btn_send_arrival)
        // A blank leave time on the main screen shows the new record, which is still open.
        idleUntil("back on the main screen") { screen is CurrentAttendanceFragment && text(R.id.tv_leave_time) == "" }
    }

    private val MainActivity.spinnerPositions
        get() = listOf(R.id.spinner_choose_worktype, R.id.spinner_choose_work_place).map { findViewById<Spinner>(it).selectedItemPosition }

    @Test
    fun sendArrivalOpensRecordOrShowsRefusal() {
        val main = login("novak", "heslo1").get()
        main.openArrival()
        main.findViewById<EditText>(R.id.et_send_arrival_comment).setText("Sklad")
        // An open record for person "1" makes the stub refuse the next arrival with status 400.
        val openedElsewhere = EppStubServer.Record(99, "1", "x", null, null, null, null, null)
        server.records += openedElsewhere
        main.click(R.id.btn_send_arrival)
        idleUntil("refusal") { main.text(R.id.tv_error_arrival_fragment) == "Příchod už je zadán" }

        server.records -= openedElsewhere
        // Position 2 of work types 1, 2, 3 is id "3", and position 0 of workplaces 10, 11 is id
        // "10", as the server record below confirms.
        main.sendArrival(2, 0, false)
        assertEquals(listOf("Sklad", "Kancelář Praha", "Home office"),
            listOf(R.id.tv_comment_arrival, R.id.tv_work_place_location, R.id.tv_activity_type).map { main.text(it) })
        assertEquals(listOf("3", "10"), server.records.last().let { listOf(it.act_type?.id, it.loc?.id) })
    }

    @Test
    fun savedInputsArePreselectedUntilCleared() {
        val main = login("novak", "heslo1").get()
        main.openArrival()
        // Sent with saving ticked, so the next form must show positions 2 and 1 again.
        main.sendArrival(2, 1, true)
        // The record has to be closed before the main screen offers an arrival again.
        main.sendDeparture("")
        main.openArrival()
        assertEquals(listOf(2, 1), main.spinnerPositions)
        assertTrue(main.findViewById<CheckBox>(R.id.check_box_save_inputs).isChecked)

        // Sending with saving unticked is expected to clear the stored choice as well as the flag.
        main.sendArrival(0, 0, false)
        val stored = ArrivalDataSharedPrefferences(app)
        assertFalse(stored.saveData)
        assertEquals("", stored.workTypeId)
    }

    @Test
    fun arrivalCarriesAskedLocation() {
        val location = Location("test").apply { latitude = 50.08; longitude = 14.42 }
        // Any method called on the proxy returns a Task already completed with this location; this
        // works only because FusedLocationProviderClient is an interface.
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, _, _ ->
            Tasks.forResult(location)
        } as FusedLocationProviderClient
        val main = login("novak", "heslo1").get()
        // The client is swapped only after the form is shown, and before the box asks for
        // location.
        main.openArrival().mFusedLocationClient = client
        main.click(R.id.check_box_send_location)
        // Robolectric records the permission request, and the test grants it and then feeds the
        // result back to the activity itself.
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(ACCESS_FINE_LOCATION in request.requestedPermissions)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        idleUntil("location") { main.text(R.id.tv_location_status) == "Poloha získána" }
        main.sendArrival(0, 0, true)
        // The stub keeps the request's position JSON as it came, so the latitude can be read back
        // unchanged.
        assertEquals(50.08, server.records.last().position!!.asJsonObject["latitude"].asDouble, 0.0)

        main.sendDeparture("")
        val form = main.openArrival()
        // The location box comes back ticked because the previous arrival was sent with saving on.
        assertTrue(main.findViewById<CheckBox>(R.id.check_box_send_location).isChecked)
        form.mFusedLocationClient = client
        // Permissions are already granted, so the location is fetched directly instead of through
        // another click.
        form.getLocation()
        idleUntil("location") { main.text(R.id.tv_location_status) == "Poloha získána" }
        main.sendArrival(0, 0, true)
        assertEquals(14.42, server.records.last().position!!.asJsonObject["longitude"].asDouble, 0.0)
    }

    @Test
    fun storedInputsCountOnlyWhileSavingAndNoPositionWithoutLocation() {
        val stored = ArrivalDataSharedPrefferences(app)
        // Saved work type "3" and workplace "11", with the flag then turned off.
        stored.setData("3", "11", "", false)
        stored.saveData = false
        // The token comes from a direct repository login and is stored before the view model is
        // built.
        SharedPreffLoginHelper(app).setToken(runBlocking { EPPRepository("").login(UserLoginRequestBody("novak", "heslo1", "test")).token })
        val viewModel = ArrivalViewModel(app)
        assertEquals(listOf(null, null), listOf(viewModel.idWorktype, viewModel.idLocation))
        // The flag is flipped after the view model exists, so these checks expect the stored ids
        // to be read at each access.
        stored.saveData = true
        assertEquals(listOf("3", "11"), listOf(viewModel.idWorktype, viewModel.idLocation))
        // A choice made in the form's holder takes precedence over the stored one.
        viewModel.inputDataHolder.setIdWorkType("1")
        assertEquals("1", viewModel.idWorktype)

        viewModel.sendLocation = true
        viewModel.sendArrivalData(false)
        // Two seeded records plus this arrival make three; position stays null because
        // sendLocation is set but no location was ever fetched.
        idleUntil("arrival") { server.records.size == 3 }
        assertNull(server.records.last().position)
    }
}
