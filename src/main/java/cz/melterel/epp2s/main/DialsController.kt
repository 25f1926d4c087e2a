/*
 * Fetches the two code lists one after the other and publishes each through its LiveData. load()
 * sets the values directly, so it must run on the main thread. A null response gives an empty
 * list. If the first call throws, the second list is not loaded and the exception goes to the
 * caller.
 */
package cz.melterel.epp2s.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.response.DataDialResponse

/**
 * The server's code lists of work types and workplaces.
 */
class DialsController(private val eppRepository: EPPRepository) {

    private val _workTypes = MutableLiveData<List<DataDialResponse>>()
    val workTypes: LiveData<List<DataDialResponse>>
        get() = _workTypes

    private val _locationTypes = MutableLiveData<List<DataDialResponse>>()
    val locationTypes: LiveData<List<DataDialResponse>>
        get() = _locationTypes

    suspend fun load() {
        _workTypes.value = eppRepository.getWorkTypes().response?.data ?: emptyList()
        _locationTypes.value = eppRepository.getLocations().response?.data ?: emptyList()
    }
}
