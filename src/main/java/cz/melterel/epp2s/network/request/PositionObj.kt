/*
 * Latitude and longitude as doubles, used by ArrivalRequestBody's position field.
 */
package cz.melterel.epp2s.network.request

data class PositionObj(
    val latitude:Double,
    val longitude:Double
)
