/*
 * Each test gets a new EppStubServer and a Robolectric-driven app, and tests change the server's
 * users' records directly to set up the case they check. Server replies come from an HTTP socket
 * on another thread, while the main looper only runs when a test idles it, so every step that
 * waits on the network goes through idleUntil. The port is chosen once per JVM in the companion,
 * so each test's server reopens the same port after the previous one was stopped. Helpers such as
 * login, openMain, click and sendDeparture build on one another in that order of use.
 */
package cz.melterel.epp2s

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cz.melterel.epp2s.login.LoginActivity
import cz.melterel.epp2s.main.MainActivity
import cz.melterel.epp2s.main.fragments.current.CurrentAttendanceViewModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.EppStubServer
import java.net.ServerSocket
import java.net.URI

/**
 * Starts a fresh stub EPP server for each test on the one port the app's base URL names, and
 * drives the app from its launcher activity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    /**
     * Replaced before each test, so records added or changed by one test never reach the next.
     */
    lateinit var server: EppStubServer

    @Before
    fun startServer() {
        // This bind can only succeed because the previous test's @After stopped its server on the
        // same port.
        server = EppStubServer(port)
        // The view models' factory keeps the first test's Application; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * JUnit runs this even when the test fails, so the port is always freed for the next test's
     * server.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 500 times, each time running all posted main-looper work and then sleeping 20
     * ms, which gives the condition roughly 10 s before the test fails with the given label. The
     * condition is checked after idling, so one that is already true returns without sleeping.
     */
    fun idleUntil(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what")
    }

    /**
     * setup() moves the activity through create, start and resume before it is returned.
     */
    fun startApp(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    /**
     * Logs in through the launcher screen and returns the main screen it opens, once its record loaded.
     */
    fun login(username: String, password: String): ActivityController<MainActivity> {
        val login = startApp().get()
        login.logIn(username, password)
        // A refused login leaves the activity open, so a wrong password ends here in a timeout
        // rather than in openMain.
        idleUntil("login") { login.isFinishing }
        return openMain(login)
    }

    /**
     * Does not idle, so the caller must wait for the login reply itself.
     */
    fun LoginActivity.logIn(username: String, password: String) {
        findViewById<EditText>(R.id.et_username).setText(username)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<View>(R.id.btn_login).performClick()
    }

    fun openMain(login: LoginActivity): ActivityController<MainActivity> {
        // nextStartedActivity takes the intent out of Robolectric's list of started activities, so
        // only one openMain call per login activity finds it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        // The view model is read from the shown fragment's own store, and a non-null isInWork is
        // taken as the sign that the current record has arrived.
        idleUntil("main screen") { ViewModelProvider(main.get().screen)[CurrentAttendanceViewModel::class.java].isInWork.value != null }
        return main
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun MainActivity.click(id: Int) = findViewById<View>(id).click()

    /**
     * Idling once runs work posted by the click, but not replies still on the way from the server.
     */
    fun View.click() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fills the comment in whichever AlertDialog was shown last and confirms it, without waiting
     * for the server's answer.
     */
    fun MainActivity.sendDeparture(comment: String) {
        click(R.id.btn_send_departure)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.et_departure_comment_dialog).setText(comment)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).click()
    }

    /**
     * The first fragment held by the nav host's child manager is treated as the current screen;
     * the !! throws if the nav host is missing.
     */
    val MainActivity.screen: Fragment
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    companion object {
        val port: Int by lazy {
            System.getProperty("epp.url")?.let { URI(it).port }
                ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("epp.url", "http://127.0.0.1:$it/") }
        }
    }
}
