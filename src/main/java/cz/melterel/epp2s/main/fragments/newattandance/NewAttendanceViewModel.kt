/*
 * Sends one create, update or delete request for the record form and reports the outcome as
 * LiveData. save and delete both go through send. send clears the error, runs the request on the
 * main dispatcher and sets isDone only when the request returns without throwing.
 */
package cz.melterel.epp2s.main.fragments.newattandance

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.network.EPPException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.request.AttendanceRequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NewAttendanceViewModel(application: Application) : AndroidViewModel(application) {

    private val viewModelJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val eppRepository = EPPRepository(SharedPreffLoginHelper(application).getToken().token ?: "")

    private val _isDone = MutableLiveData<Boolean>()
    val isDone: LiveData<Boolean>
        get() = _isDone

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    /**
     * Creates the record when it has no id yet, otherwise updates it.
     */
    fun save(id: Int?, requestBody: AttendanceRequestBody) = send {
        if (id == null) eppRepository.postAttendance(requestBody) else eppRepository.putAttendance(id, requestBody)
    }

    fun delete(id: Int) = send { eppRepository.deleteAttendance(id) }

    /**
     * The request's result is ignored; only whether it throws matters. Server errors show their
     * own message and other failures a fixed one. On failure isDone is left as it was, so the form
     * stays open.
     */
    private fun send(request: suspend () -> Any) {
        uiScope.launch {
            try {
                _errorMessage.value = ""
                request()
                _isDone.value = true
            } catch (ex: EPPException) {
                _errorMessage.value = ex.message
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.value = "Nepodařilo se uložit záznam"
            }
        }
    }
}
