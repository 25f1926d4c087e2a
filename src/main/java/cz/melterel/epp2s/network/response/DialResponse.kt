/*
 * A code list inside ResponseData; the response may be null.
 */
package cz.melterel.epp2s.network.response

data class DialResponse(val response: ResponseData<List<DataDialResponse>>?)
