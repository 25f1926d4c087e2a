/*
 * The token returned by login, also used to hand back the stored one.
 */
package cz.melterel.epp2s.network.response

data class LoginResponse(val token: String?)
