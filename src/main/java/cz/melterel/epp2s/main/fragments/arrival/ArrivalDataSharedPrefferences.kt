/*
 * Keeps the arrival form's inputs in a private preferences file so that they outlast the screen.
 * Each property reads its key on every get and gives an empty string or false when the key is
 * absent. Each set writes one key with apply(). setData stores a full set of inputs and switches
 * saveData on. clear blanks the three text values and switches saveData off.
 */
package cz.melterel.epp2s.main.fragments.arrival

import android.content.Context
import android.content.SharedPreferences

const val SAVE_DATA = "save_data"

const val WORK_TYPE_ID = "work_type_id"

const val WORKPLACE_ID = "workplace_id"

const val ARRIVAL_COMMENT = "arrival_comment"

const val SEND_LOCATION = "send_location"

class ArrivalDataSharedPrefferences(context: Context) {

    /**
     * All five keys live in the one file named "shared_pref", so any other code that opens that
     * file sees the same values.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE)

    var saveData: Boolean
        get() = sharedPreferences.getBoolean(SAVE_DATA, false)
        set(value) {
            sharedPreferences.edit().putBoolean(SAVE_DATA, value).apply()
        }

    var sendLocation: Boolean
        get() = sharedPreferences.getBoolean(SEND_LOCATION, false)
        set(value){
            sharedPreferences.edit().putBoolean(SEND_LOCATION, value).apply()
        }

    var workTypeId: String
        get() = sharedPreferences.getString(WORK_TYPE_ID, "") ?: ""
        set(value) {
            sharedPreferences.edit().putString(WORK_TYPE_ID, value).apply()
        }

    var workPlaceId: String
        get() = sharedPreferences.getString(WORKPLACE_ID, "") ?: ""
        set(value) {
            sharedPreferences.edit().putString(WORKPLACE_ID, value).apply()
        }

    var commentArrival: String
        get() = sharedPreferences.getString(ARRIVAL_COMMENT, "") ?: ""
        set(value) {
            sharedPreferences.edit().putString(ARRIVAL_COMMENT, value).apply()
        }

    /**
     * sendLocation is not reset here, so the location choice survives a clear while the text
     * inputs do not.
     */
    fun clear() {
        workTypeId = ""
        workPlaceId = ""
        commentArrival = ""
        saveData = false
    }

    /**
     * Each assignment below is its own edit and apply(), so the five values are written as five
     * separate commits.
     */
    fun setData(_workTypeId: String, _workPlaceId: String, _commentArrival: String, _sendLocation: Boolean) {
        workTypeId = _workTypeId
        workPlaceId = _workPlaceId
        commentArrival = _commentArrival
        saveData = true
        sendLocation = _sendLocation
    }
}
