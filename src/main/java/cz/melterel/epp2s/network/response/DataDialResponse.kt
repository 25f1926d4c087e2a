/*
 * One code-list entry: an id and its display text.
 */
package cz.melterel.epp2s.network.response

data class DataDialResponse(val id: String, val text: String)
