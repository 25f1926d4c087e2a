package cz.melterel.epp2s

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * Not a test: the README's start command. Launches the app's launcher activity against the stub
 * server and prints the texts that its screen shows.
 */
class Start : AppTestBase() {

    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> List(view.childCount) { texts(view.getChildAt(it)) }.flatten()
        is TextView -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        else -> emptyList()
    }

    @Test
    fun start() = println("Screen: " + texts(startApp().get().window.decorView).joinToString(" "))
}
