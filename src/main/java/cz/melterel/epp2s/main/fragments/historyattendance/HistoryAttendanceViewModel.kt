/*
 * Loads one month of records for the history screens and publishes the list, a loading flag and an
 * error message. The repository is built once, with the token stored when this view model was
 * created. Each load runs on the main dispatcher, so LiveData values are set directly. The flag is
 * cleared in finally, whatever the outcome.
 */
package cz.melterel.epp2s.main.fragments.historyattendance

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.network.EPPException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.response.Attendance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date

class HistoryAttendanceViewModel(application: Application) : AndroidViewModel(application) {

    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val eppRepository = EPPRepository(SharedPreffLoginHelper(application).getToken().token ?: "")

    private val _isDownloading = MutableLiveData<Boolean>()
    val isDownloading: LiveData<Boolean>
        get() = _isDownloading

    private val _records = MutableLiveData<List<Attendance>>()
    val records: LiveData<List<Attendance>>
        get() = _records

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    /**
     * Loads this month's records of the person, or of the user when personId is null.
     */
    fun loadMonth(personId: String?) {
        uiScope.launch {
            try {
                _isDownloading.value = true
                // The month is worked out from the current date on each load.
                val (startDate, endDate) = HistoryFragmentUtils.getMonthRange(Date())
                // A missing response body gives an empty list, so an empty month and a missing
                // body look the same.
                _records.value = eppRepository.getAttendanceRange(startDate, endDate, personId).response?.data ?: emptyList()
            } catch (ex: EPPException) {
                _errorMessage.value = ex.message
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failure the earlier records stay shown; only the message changes.
                _errorMessage.value = "Nepodařilo se načíst záznamy"
            } finally {
                _isDownloading.value = false
            }
        }
    }
}
