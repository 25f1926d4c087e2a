package cz.melterel.epp2s.utils.extensions

import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The form of the record times that the server sends and takes; its first ten characters are the
 * date that the range queries use.
 */
val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

fun createSpinnerAdapter(fragment: Fragment, items: List<String>): ArrayAdapter<String> =
    ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_item, items).apply {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

/**
 * Time spent from arrival to departure as h:mm, up to now while there is no departure. Blank when
 * a time can't be read.
 */
fun calculateTime(arrival: String, departure: String?): String {
    val start = runCatching { timeFormat.parse(arrival) }.getOrNull() ?: return ""
    val end = if (departure.isNullOrEmpty()) Date() else runCatching { timeFormat.parse(departure) }.getOrNull() ?: return ""
    val minutes = (end.time - start.time) / 60000
    return "%d:%02d".format(minutes / 60, minutes % 60)
}
