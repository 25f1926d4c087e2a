/*
 * Message-only EPPException subtype, so a catch block can tell it apart.
 */
package cz.melterel.epp2s.network

class  UnSupportMethodException(message: String) : EPPException(message)
