/*
 * Wraps each server call of a shared Retrofit service and passes the token to every call that
 * takes one. call() awaits the deferred result and turns HTTP failures into exceptions chosen by
 * status code. Callers get the parsed body or a thrown exception; other exceptions pass through
 * unchanged.
 */
package cz.melterel.epp2s.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import cz.melterel.epp2s.network.api.EPPApi2
import cz.melterel.epp2s.network.request.ArrivalRequestBody
import cz.melterel.epp2s.network.request.AttendanceRequestBody
import cz.melterel.epp2s.network.request.DepartureRequestBody
import cz.melterel.epp2s.network.request.UserLoginRequestBody
import kotlinx.coroutines.Deferred
import retrofit2.HttpException

/**
 * Calls the EPP server with the given token. An HTTP failure is thrown as the EPPException of its
 * status, carrying the message that the server sent.
 */
class EPPRepository(private val token: String) {

    private val service = EPPApi2.retrofitService

    suspend fun login(body: UserLoginRequestBody) = call { service.loginAsync(body) }

    suspend fun getCurrentAttendance() = call { service.getAttendanceAsync(token) }

    suspend fun getAttendanceRange(startDate: String, endDate: String, personId: String?) = call {
        // A null personId asks for the user's own records; any other value asks for that person's
        // records.
        if (personId == null) service.getAttendanceRangeAsync(token, startDate, endDate)
        else service.getAttendanceRangeEmployeeAsync(token, startDate, endDate, personId)
    }

    suspend fun sendArrivalAsync(body: ArrivalRequestBody) = call { service.sendArrivalAsyns(token, body) }

    suspend fun sendDepartureRequest(body: DepartureRequestBody) = call { service.sendDepartureAsyns(token, body) }

    suspend fun postAttendance(body: AttendanceRequestBody) = call { service.postAttendanceAsync(token, body) }

    suspend fun putAttendance(id: Int, body: AttendanceRequestBody) = call { service.putAttendanceAsync(id, token, body) }

    suspend fun deleteAttendance(id: Int) = call { service.deleteAttendanceAsync(token, id) }

    suspend fun getEmployees() = call { service.getEmployeesAsync(token) }

    suspend fun getWorkTypes() = call { service.getActAsync(token) }

    suspend fun getLocations() = call { service.getLocAsync(token) }

    /**
     * request only creates the deferred call; await suspends until the response arrives.
     */
    private suspend fun <T> call(request: () -> Deferred<T>): T = try {
        request().await()
    } catch (e: HttpException) {
        val message = runCatching {
            // Uses the "message" field of the JSON error body. If the body is missing, is not JSON
            // or lacks that field, runCatching falls back to the HTTP status message.
            Gson().fromJson(e.response()?.errorBody()?.string(), JsonObject::class.java)["message"].asString
        }.getOrDefault(e.message())
        // A 401 reply becomes UnauthorizedException, for example; any status not listed, such as
        // 500, becomes ErrorException.
        throw when (e.code()) {
            400 -> BadRequestException(message)
            401 -> UnauthorizedException(message)
            403 -> AuthenticationFailedException(message)
            405 -> UnSupportMethodException(message)
            else -> ErrorException(message)
        }
    }
}
