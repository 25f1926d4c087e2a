/*
 * Sends an arrival record for the user and reports the outcome through LiveData. Input values are
 * read from InputDataHolder and are either stored in or cleared from
 * ArrivalDataSharedPrefferences. The request is then posted through EPPRepository on a main-thread
 * coroutine scope. sendArrivalData decides whether to save or clear, builds the optional position
 * and passes the request to sendArrival, which updates the progress, error and success streams in
 * turn. The idLocation and idWorktype getters prefer the holder's current value and use stored
 * values only while the stored saveData flag is set.
 */
package cz.melterel.epp2s.main.fragments.arrival

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.main.fragments.newattandance.InputDataHolder
import cz.melterel.epp2s.network.EPPException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.request.ArrivalRequestBody
import cz.melterel.epp2s.network.request.PositionObj
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ArrivalViewModel(application: Application) : AndroidViewModel(application) {

    private val sharedPrfTokenHelper = SharedPreffLoginHelper(application)
    val arrivalDataSharedPrefferences = ArrivalDataSharedPrefferences(application)

    private val eppRepository = EPPRepository(sharedPrfTokenHelper.getToken().token ?: "")
    val inputDataHolder = InputDataHolder()

    /**
     * This job allows us to cancel all coroutines started by this ViewModel.
     */
    private var viewModelJob: CompletableJob = Job()

    /**
     * This is the main scope for all coroutines launched by this ViewModel.
     * Since we pass viewModelJob, you can cancel all coroutines
     * launched by uiScope by calling viewModelJob.cancel()
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val _isDownloading = MutableLiveData<Boolean>()
    val isDownloading: LiveData<Boolean>
        get() = _isDownloading

    private val _errorArrivalMessage = MutableLiveData<String>()
    val errorArrivalMessage: LiveData<String>
        get() = _errorArrivalMessage

    private val _sendArrivalStatus = MutableLiveData<Boolean>()
    val sendArrivalStatus: LiveData<Boolean>
        get() = _sendArrivalStatus

    /**
     * When saveData is true, the current work type, location, comment and sendLocation are written
     * to preferences; when false, the stored values are cleared. Either way the request is built
     * with the arrival flag set to true.
     */
    fun sendArrivalData(saveData: Boolean) {
        val idWorkType = inputDataHolder.idWorkType
        val idLocation = inputDataHolder.idLocation
        val arrivalComment = inputDataHolder.commentArrival
        if (saveData) {
            saveData(idWorkType, idLocation, arrivalComment, sendLocation)
        } else clearData()

        val posObj = getLocationObj()

        sendArrival(ArrivalRequestBody(true, arrivalComment, idWorkType, idLocation, posObj))
    }

    /**
     * Returns null when location sending is off or no location has been captured, so the request
     * then carries no position.
     */
    private fun getLocationObj(): PositionObj? {
        if (!sendLocation) return null
        val location = inputDataHolder.location
        if (location == null) return null
        else return PositionObj(location.latitude, location.longitude)
    }

    /**
     * Read from preferences once, when the ViewModel is created; it decides both what saveData
     * stores and whether getLocationObj attaches a position.
     */
    var sendLocation: Boolean = arrivalDataSharedPrefferences.sendLocation
    var locationChanged: Boolean = false

    /**
     * Null ids or comment are stored as empty strings, because setData takes non-null values.
     */
    private fun saveData(idWorkType: String?, idLocation: String?, arrivalComment: String?, sendLocation: Boolean) {
        arrivalDataSharedPrefferences.setData(idWorkType ?: "", idLocation ?: "", arrivalComment ?: "", sendLocation)
    }

    private fun clearData() {
        arrivalDataSharedPrefferences.clear()
    }

    /**
     * Example: if the holder's id is null and the stored saveData flag is true, the stored
     * workPlaceId is returned; if the flag is false, null is returned.
     */
    val idLocation: String? get() {
        val idLocation = inputDataHolder.idLocation
        if (idLocation != null) return idLocation
        if (arrivalDataSharedPrefferences.saveData) {
            return arrivalDataSharedPrefferences.workPlaceId
        }
        return idLocation
    }
    val idWorktype: String? get() {
        val idWorktype = inputDataHolder.idWorkType
        if (idWorktype != null) return idWorktype

        if (arrivalDataSharedPrefferences.saveData) {
            return arrivalDataSharedPrefferences.workTypeId
        }
        return idWorktype
    }


    fun sendArrival(request: ArrivalRequestBody) {
        uiScope.launch {
            try {
                _isDownloading.value = true
                // Clears any message from a previous attempt before the request starts.
                _errorArrivalMessage.value = ""
                eppRepository.sendArrivalAsync(request)
                // Setting true and then false tells the observers active at that moment about the
                // success once, and leaves false behind so an observer attached later does not see
                // the success again.
                _sendArrivalStatus.value = true
                _sendArrivalStatus.value = false
            } catch (exception: EPPException) {
                // The message stays in the form's error text until the next attempt clears it.
                _errorArrivalMessage.value = exception.message.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other exception is logged and replaced by a fixed message shown to the user.
                _errorArrivalMessage.value = "Nepodařilo se odeslat příchod"
            } finally {
                // Runs on every exit from the try block, so the progress indicator is reset after
                // both success and failure.
                _isDownloading.value = false
            }
        }
    }


}
