/*
 * Stand-in for the EPP attendance server, for the tests and tries on this machine: an HTTP server
 * on the JDK's HttpServer that serves every path of EPPApiService from its own users, code lists
 * and in-memory records.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * Answers the app's HTTP calls from memory: handle, synchronized so requests run one at a time,
 * writes the map from answer as JSON and turns a thrown Failure into its status and a message. A
 * POST to login checks the password and maps a fresh UUID token to the user, and any other request
 * without that token in Authorization gets 401. Payloads go out wrapped as response and data. An
 * attendance PUT with inwork opens a record and fails if the user already has one without a
 * departure, and a PUT without it closes that record. The constructor binds and starts the server,
 * with port 0 taking a free port, until stop is called.
 */
class EppStubServer(port: Int = 0) {

    class User(val id: String, val password: String, val name: String, val employees: List<String>)

    data class Code(val id: String, val name: String?)

    class Record(
        val id: Int, val person: String, var arrival: String?, var departure: String?,
        var arrivalcomment: String?, var departurecomment: String?,
        var loc: Code?, var act_type: Code?, val position: JsonElement? = null
    )

    private class Failure(val status: Int, message: String) : Exception(message)

    val users = mapOf(
        "novak" to User("1", "heslo1", "Jan Novák", listOf("2", "3")),
        "svoboda" to User("2", "heslo2", "Petr Svoboda", emptyList()),
        "dvorakova" to User("3", "heslo3", "Eva Dvořáková", emptyList())
    )
    val workTypes = mapOf("1" to "Práce", "2" to "Služební cesta", "3" to "Home office")
    val workplaces = mapOf("10" to "Kancelář Praha", "11" to "Sklad Brno")
    val records = mutableListOf<Record>()
    private val tokens = mutableMapOf<String, User>()
    private var lastId = 0
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        val firstDay = LocalDate.now().withDayOfMonth(1)
        records += Record(++lastId, "1", "$firstDay 00:00", "$firstDay 08:30", "Porada", "Hotovo", code(workplaces, "11"), code(workTypes, "2"))
        records += Record(++lastId, "2", "$firstDay 00:00", null, "Inventura", null, code(workplaces, "11"), code(workTypes, "1"))
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            200 to answer(exchange)
        } catch (e: Failure) {
            e.status to mapOf("message" to e.message)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(exchange: HttpExchange): Map<String, Any?> {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/')
        val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        if (method == "POST" && path == "login") {
            val user = users[body.text("username")]
            if (user == null || user.password != body.text("password")) throw Failure(403, "Neplatné jméno nebo heslo")
            return mapOf("token" to UUID.randomUUID().toString().also { tokens[it] = user })
        }
        val user = tokens[exchange.requestHeaders.getFirst("Authorization")] ?: throw Failure(401, "Přihlášení vypršelo")
        val query = exchange.requestURI.rawQuery?.split("&")
            ?.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } ?: emptyMap()
        val open = records.find { it.person == user.id && it.departure == null }
        return mapOf("response" to mapOf("data" to when {
            method == "PUT" && path == "attendance" && body.get("inwork").asBoolean -> {
                if (open != null) throw Failure(400, "Příchod už je zadán")
                Record(++lastId, user.id, now(), null, body.text("comment"), null, code(workplaces, body.text("loc")),
                    code(workTypes, body.text("act_type")), body.get("position")).also { records += it }
            }
            method == "PUT" && path == "attendance" -> {
                open ?: throw Failure(400, "Není zadán příchod")
                open.also { it.departure = now(); it.departurecomment = body.text("comment") }
            }
            method == "GET" && path == "epp" -> {
                val person = query["person"] ?: user.id
                if (person != user.id && person !in user.employees) throw Failure(403, "Záznamy této osoby nejsou přístupné")
                val range = query["start_date"]?.let { it..(query["end_date"] ?: it) }
                records.filter { it.person == person && (range == null || it.arrival!!.take(10) in range) }
                    .sortedByDescending { it.id }.sortedByDescending { it.arrival }
            }
            method == "POST" && path == "epp" -> fill(Record(++lastId, user.id, null, null, null, null, null, null), body).also { records += it }
            path.startsWith("epp/") && path != "epp/authperson" && (method == "PUT" || method == "DELETE") -> {
                val record = records.find { "epp/${it.id}" == path && (it.person == user.id || it.person in user.employees) }
                    ?: throw Failure(404, "Záznam nenalezen")
                if (method == "DELETE") record.also { records -= it } else fill(record, body)
            }
            method == "GET" && path == "epp/authperson" ->
                user.employees.map { id -> mapOf("id" to id, "text" to users.values.first { it.id == id }.name) }
            method == "GET" && path == "codes/act_type" -> workTypes.map { mapOf("id" to it.key, "text" to it.value) }
            method == "GET" && path == "codes/workplace" -> workplaces.map { mapOf("id" to it.key, "text" to it.value) }
            else -> throw Failure(405, "Nepodporovaná metoda")
        }))
    }

    private fun fill(record: Record, body: JsonObject): Record {
        if (body.text("arrival").isNullOrBlank()) throw Failure(400, "Chybí čas příchodu")
        record.arrival = body.text("arrival")
        record.departure = body.text("departure")
        record.arrivalcomment = body.text("arrivalcomment")
        record.departurecomment = body.text("departurecomment")
        record.loc = code(workplaces, body.text("loc"))
        record.act_type = code(workTypes, body.text("act_type"))
        return record
    }

    private fun code(codes: Map<String, String>, id: String?) = id?.let { Code(it, codes[it]) }

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString
}
