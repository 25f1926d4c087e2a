package cz.melterel.epp2s.network.response

/**
 * The persons whose records the user may see: id and name as text.
 */
data class EppResponseAuth(val response: ResponseData<List<DataDialResponse>>?)
