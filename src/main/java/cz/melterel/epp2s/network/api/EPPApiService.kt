/*
 * Declares the Retrofit endpoints for login, arrival and departure, attendance records, the people
 * list and two code lists. Each method returns a Deferred, which a coroutine awaits to get the
 * decoded response. Every method except login takes a token for the Authorization header, so a
 * token must be available before any other call. Arrival and departure both PUT to "attendance"
 * and differ only in body type.
 */
package cz.melterel.epp2s.network.api

import cz.melterel.epp2s.network.request.ArrivalRequestBody
import cz.melterel.epp2s.network.request.AttendanceRequestBody
import cz.melterel.epp2s.network.request.DepartureRequestBody
import cz.melterel.epp2s.network.request.UserLoginRequestBody
import cz.melterel.epp2s.network.response.DialResponse
import cz.melterel.epp2s.network.response.EppDepartureResponse
import cz.melterel.epp2s.network.response.EppResponse
import cz.melterel.epp2s.network.response.EppResponseAuth
import cz.melterel.epp2s.network.response.EppResponseSingle
import cz.melterel.epp2s.network.response.LoginResponse

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The "epp" path serves list, create, update and delete, depending on method and arguments.
 */
interface EPPApiService {
    //user login
    @POST("login")
    fun loginAsync(@Body userRequestBody: UserLoginRequestBody): Deferred<LoginResponse>

    //sent arrival
    @PUT("attendance")
    fun sendArrivalAsyns(@Header("Authorization") token: String,@Body arrivalRequestBody: ArrivalRequestBody): Deferred<EppDepartureResponse>

    //send depature
    @PUT("attendance")
    fun sendDepartureAsyns(@Header("Authorization") token: String,@Body departureRequestBody: DepartureRequestBody): Deferred<EppDepartureResponse>

    /**
     * Same path as the two range queries below, but sends no query parameters.
     */
    @GET("epp")
    fun getAttendanceAsync(@Header("Authorization") token: String): Deferred<EppResponse>


    /**
     * Both dates go out as the start_date and end_date query strings, exactly as passed.
     */
    @GET("epp")
    fun getAttendanceRangeAsync(
        @Header("Authorization") token: String,
        @Query("start_date") starDate:String,
        @Query("end_date") endDate:String
    ):Deferred<EppResponse>

    /**
     * Same date range as above, plus the id sent as the person query parameter.
     */
    @GET("epp")
    fun getAttendanceRangeEmployeeAsync(
                                        @Header("Authorization") token: String,
                                        @Query("start_date") starDate:String,
                                        @Query("end_date") endDate:String,
                                        @Query("person") id:String)

    :Deferred<EppResponse>


    /**
     * Creates a record, while the update below sends the same body type to epp/{Id}.
     */
    @POST("epp")
    fun postAttendanceAsync(@Header("Authorization") token: String,@Body requestBody: AttendanceRequestBody):Deferred<EppResponseSingle>

    /**
     * The id fills the {Id} path segment.
     */
    @PUT("epp/{Id}")
    fun putAttendanceAsync(@Path("Id") id:Int,@Header("Authorization") token: String,@Body requestBody: AttendanceRequestBody):Deferred<EppResponseSingle>

    /**
     * Deletes by the same {Id} path segment and still decodes a single-record response.
     */
    @DELETE("epp/{Id}")
    fun deleteAttendanceAsync(@Header("Authorization") token: String,@Path("Id") id:Int):Deferred<EppResponseSingle>

    @GET("epp/authperson")
    fun getEmployeesAsync(@Header("Authorization") token: String):Deferred<EppResponseAuth>


    /**
     * The workplace codes and the activity-type codes below both decode into DialResponse.
     */
    @GET("codes/workplace")
    fun getLocAsync(@Header("Authorization") token: String):Deferred<DialResponse>

    @GET("codes/act_type")
    fun getActAsync(@Header("Authorization") token: String):Deferred<DialResponse>
}
