/*
 * Departure body for PUT attendance, with inwork defaulting to false.
 */
package cz.melterel.epp2s.network.request

data class DepartureRequestBody(
    val inwork:Boolean=false,
    val comment:String
)
