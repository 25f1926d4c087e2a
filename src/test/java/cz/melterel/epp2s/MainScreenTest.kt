package cz.melterel.epp2s

import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.main.fragments.current.CurrentAttendanceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MainScreenTest : AppTestBase() {

    @Test
    fun logInStoresTokenAndOpensMainScreen() {
        val main = login("novak", "heslo1").get()
        assertNotNull(SharedPreffLoginHelper(RuntimeEnvironment.getApplication()).getToken().token)
        assertTrue(main.screen is CurrentAttendanceFragment)
        assertEquals("Porada", main.text(R.id.tv_comment_arrival))
    }
}
