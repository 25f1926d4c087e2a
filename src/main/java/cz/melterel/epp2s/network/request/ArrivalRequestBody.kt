/*
 * Arrival body for PUT attendance, with inwork defaulting to true.
 */
package cz.melterel.epp2s.network.request

data class ArrivalRequestBody(
    val inwork: Boolean = true,
    val comment: String?,
    var act_type: String?,
    var loc: String?,
    var position: PositionObj?
)
