/*
 * A separate EPPException type, so callers can catch it apart from the others.
 */
package cz.melterel.epp2s.network

class BadRequestException(message: String) : EPPException(message)
