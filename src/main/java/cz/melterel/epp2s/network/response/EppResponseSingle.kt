/*
 * One attendance record inside ResponseData; the response may be null.
 */
package cz.melterel.epp2s.network.response

data class EppResponseSingle(val response: ResponseData<Attendance>?)
