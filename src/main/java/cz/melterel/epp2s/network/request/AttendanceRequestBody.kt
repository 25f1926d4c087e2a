/*
 * Create or update body for epp records, where only arrival is non-null.
 */
package cz.melterel.epp2s.network.request

data class AttendanceRequestBody(
    val arrival: String,
    val arrivalcomment: String?,
    val departure: String?,
    val departurecomment: String?,
    var act_type: String?,
    var loc: String?
)
