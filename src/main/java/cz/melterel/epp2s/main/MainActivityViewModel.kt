package cz.melterel.epp2s.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.response.Attendance
import cz.melterel.epp2s.network.response.DataDialResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shared by the main activity's screens: the code lists, the user's employees, the connection
 * state and what one screen hands to the next.
 */
class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val eppRepository = EPPRepository(SharedPreffLoginHelper(application).getToken().token ?: "")
    val dialsController = DialsController(eppRepository)

    private val _employees = MutableLiveData<List<DataDialResponse>>()
    val employees: LiveData<List<DataDialResponse>>
        get() = _employees

    private val _isConnection = MutableLiveData<Boolean>()
    val isConnection: LiveData<Boolean>
        get() = _isConnection

    var internetConnection: Boolean
        get() = _isConnection.value == true
        set(value) {
            _isConnection.value = value
        }

    /**
     * The person whose records the overview shows; null for the user.
     */
    var personId: String? = null

    /**
     * The record that the new attendance form edits, or a new one to create.
     */
    var attendanceToModifyHolder: Attendance? = null

    init {
        uiScope.launch {
            try {
                dialsController.load()
                _employees.value = eppRepository.getEmployees().response?.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
