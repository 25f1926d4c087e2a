package cz.melterel.epp2s.network.response

/**
 * One attendance record. A record not yet on the server has no id.
 */
data class Attendance(
    val id: Int?,
    val arrival: String?,
    val departure: String?,
    val arrivalcomment: String?,
    val departurecomment: String?,
    val loc: Code?,
    val act_type: Code?
) {
    data class Code(val id: String?, val name: String?)
}
