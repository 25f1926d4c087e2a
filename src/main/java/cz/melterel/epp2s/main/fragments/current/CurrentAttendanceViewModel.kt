/*
 * Exposes the user's current attendance record and departure sending to the UI through LiveData.
 * loadCurrentAttendance fetches the record, decides whether a departure may be sent, stores the
 * record and then recomputes the in-work flag from it. sendDeparture posts a departure and, on
 * success, triggers a reload so the screen picks up the new departure. Unauthorized or
 * failed-authentication errors during loading are surfaced through logOut, while departure errors
 * go to errorDepMessage.
 */
package cz.melterel.epp2s.main.fragments.current

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.network.AuthenticationFailedException
import cz.melterel.epp2s.network.EPPException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.UnauthorizedException
import cz.melterel.epp2s.network.request.DepartureRequestBody
import cz.melterel.epp2s.network.response.Attendance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CurrentAttendanceViewModel(application: Application): AndroidViewModel(application){

    private val viewModelJob = Job()
    /**
     * Coroutines run on the main dispatcher, which is why every LiveData is written with value
     * rather than postValue.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val _isDownloading = MutableLiveData<Boolean>()
    val isDownloading : LiveData<Boolean>
        get() = _isDownloading

    private val _currentAttendanceData = MutableLiveData<Attendance>()
    val currentAttendanceData: LiveData<Attendance>
        get() = _currentAttendanceData

    private val _logOut = MutableLiveData<String>()
    val logOut: LiveData<String>
        get() = _logOut

    private val _errorDepMessage = MutableLiveData<String>()        //chybova hlaska pri odesilani odchodu
    val errorDepMessage: LiveData<String>
        get() = _errorDepMessage

    private val _sendDepartureStatus = MutableLiveData<Boolean>()       //indikuje jestli je mozno odeslat odchod, kdyz je departure null tak je mozno.
    val sendDepartureStatus: LiveData<Boolean>
        get() = _sendDepartureStatus

    private val _isInWork = MutableLiveData<Boolean>()
    val isInWork : LiveData<Boolean>
        get() = _isInWork

    private val sharedPrefsHelper = SharedPreffLoginHelper(application)
    /**
     * The token is read once at construction, so a token stored or cleared later does not change
     * what this repository sends.
     */
    private val eppRepository = EPPRepository(sharedPrefsHelper.getToken().token ?: "")

    init {
        // Sending a departure stays disabled until a load finds a record without a departure.
        _sendDepartureStatus.value = false
    }

    fun loadCurrentAttendance(){
        uiScope.launch {
            try
            {
                showWaitDialog(true);
                val currentAttendanceData = eppRepository.getCurrentAttendance().response
                // An empty data list means no record: nothing is shown and no departure can be sent.
                val currentAttendance = currentAttendanceData?.data?.getOrNull(0)
                val departure = currentAttendance?.departure
                // A null or empty departure of a record means a departure can still be sent.
                _sendDepartureStatus.value = currentAttendance != null && departure.isNullOrEmpty()
                _currentAttendanceData.value = currentAttendance
            }
            catch (eppex: EPPException) {
                // Only these two subclasses set logOut; any other EPPException is swallowed
                // without a message.
                if (eppex is UnauthorizedException) {
                    _logOut.value = eppex.message
                }
                if (eppex is AuthenticationFailedException){
                    _logOut.value = eppex.message
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
            finally {
                showWaitDialog(false);
            }
            // This runs after the finally block even when loading failed, so the flag is computed
            // from whatever record was stored last.
            updateWorkStatus()
        }
    }

    /***
     * aktualizace zda se stále pracuje
     */
    private fun updateWorkStatus(){
        _isInWork.value = checkInWork()
    }

    /**
     * Metoda spustí odeslání departure.
     * viewModel neřeší vstup, pouze odeslání
     */
    fun sendDeparture(comment: String) {
        uiScope.launch {
            try {
                _isDownloading.value = true
                val departureRequestBody = DepartureRequestBody(false, comment)
                eppRepository.sendDepartureRequest(departureRequestBody)
                // loadCurrentAttendance launches its own coroutine and returns at once, so the
                // finally below clears isDownloading while the reload raises its own wait flag.
                loadCurrentAttendance()
            } catch (ex: EPPException) {
                _errorDepMessage.value = ex.message.toString()
                // Active observers receive the message and then a blank value, so the same text
                // can be delivered again on a later failure.
                _errorDepMessage.value = ""
            } catch (e: Exception) {
                e.printStackTrace()
                _errorDepMessage.value = "Nepodařilo se odeslat odchod"
                _errorDepMessage.value = ""
            } finally {
                _isDownloading.value = false
            }
        }
    }

    private fun showWaitDialog(show: Boolean){
        // The update is dispatched as a new coroutine on the main dispatcher, so it is not applied
        // synchronously at the call site.
        uiScope.launch {
            _isDownloading.value = show
        }
    }


    fun checkInWork(): Boolean{
        // No stored record counts as not working; a record whose departure is null or "" counts as
        // still at work.
        val attendance = _currentAttendanceData.value ?: return false
        return attendance.departure.isNullOrEmpty()
    }

    fun clearToken() {
        // Only the stored login data is cleared; the repository keeps the token it was created
        // with.
        sharedPrefsHelper.clear()
    }
}
