package cz.melterel.epp2s.network.response

/**
 * Records of the epp path, newest first.
 */
data class EppResponse(val response: ResponseData<List<Attendance>>?)
