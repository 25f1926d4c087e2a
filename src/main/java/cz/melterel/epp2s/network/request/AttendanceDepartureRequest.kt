/*
 * Like the arrival body, but every field is non-null and position is a map.
 */
package cz.melterel.epp2s.network.request

data class AttendanceDepartureRequest(
    val inwork: Boolean,
    val comment: String,
    val act_type: String,
    val loc: String,
    val position: Map<String, Double>
)
