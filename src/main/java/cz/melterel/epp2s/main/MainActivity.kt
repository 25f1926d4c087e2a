package cz.melterel.epp2s.main

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.melterel.epp2s.R

/**
 * Hosts the nav graph of the attendance screens.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
