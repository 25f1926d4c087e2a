/*
 * Username, password and device string, sent as the login POST body.
 */
package cz.melterel.epp2s.network.request

data class UserLoginRequestBody(
    var username: String,
    var password: String,
    var device: String
)
