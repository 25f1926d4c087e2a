package cz.melterel.epp2s.network.response

/**
 * The record that an arrival opened or a departure closed.
 */
data class EppDepartureResponse(val response: ResponseData<Attendance>?)
