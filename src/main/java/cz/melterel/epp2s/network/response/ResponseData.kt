package cz.melterel.epp2s.network.response

/**
 * The server wraps every answer's payload as {"response": {"data": ...}}.
 */
data class ResponseData<T>(val data: T?)
