/*
 * Stand-in for ChoreBot's REST backend, which is not part of this project: a small HTTP server on
 * this machine that serves the endpoints the app's ApiService calls, keeping households, members and
 * chores in memory. Start it by hand through main() (port 8000 unless another is given) or from a test.
 */
package stubs

import com.example.chorebot.data.remote.ChoreCreateRequest
import com.example.chorebot.data.remote.ChoreResponse
import com.example.chorebot.data.remote.HouseholdCreateRequest
import com.example.chorebot.data.remote.HouseholdSyncResponse
import com.example.chorebot.data.remote.UserCreateRequest
import com.example.chorebot.data.remote.UserResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ChoreBotServer(port: Int = 8000) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private var lastId = 0

    /** Households by id, each with its members and chores. */
    val households = mutableMapOf<Int, HouseholdSyncResponse>()

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it, synchronized(this) { handle(it) }) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun newId() = ++lastId

    private fun newInviteCode(): String {
        val chars = ('A'..'Z') + ('0'..'9')
        return generateSequence { (1..8).map { chars.random() }.joinToString("") }
            .first { code -> households.values.none { it.invite_code == code } }
    }

    private fun handle(exchange: HttpExchange): Any? {
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = exchange.requestBody.reader().readText()
        val post = exchange.requestMethod == "POST"
        return when {
            post && path == listOf("households", "create") -> {
                val name = gson.fromJson(body, HouseholdCreateRequest::class.java).name
                HouseholdSyncResponse(newId(), newInviteCode(), name, emptyList(), emptyList()).also { households[it.id] = it }
            }
            !post && path.size == 3 && path[0] == "households" && path[1] == "sync" -> households.values.find { it.invite_code == path[2] }
            post && path == listOf("users") -> {
                val request = gson.fromJson(body, UserCreateRequest::class.java)
                val household = households[request.household_id] ?: return null
                UserResponse(newId(), request.name).also { households[household.id] = household.copy(members = household.members + it) }
            }
            post && path == listOf("chores") -> {
                val request = gson.fromJson(body, ChoreCreateRequest::class.java)
                val household = households[request.household_id] ?: return null
                ChoreResponse(newId(), request.title, request.description, false, null, household.id)
                    .also { households[household.id] = household.copy(chores = household.chores + it) }
            }
            post && path.size == 3 && path[0] == "chores" && path[2] == "complete" -> {
                val householdId = exchange.requestURI.query.orEmpty().substringAfter("household_id=").substringBefore('&')
                val household = households[householdId.toIntOrNull()] ?: return null
                val chore = household.chores.find { it.id == path[1].toIntOrNull() } ?: return null
                chore.copy(is_completed = true).also { done ->
                    households[household.id] = household.copy(chores = household.chores.map { if (it.id == done.id) done else it })
                }
            }
            else -> null
        }
    }

    private fun respond(exchange: HttpExchange, response: Any?) {
        val bytes = (if (response == null) "{\"detail\":\"Not found\"}" else gson.toJson(response)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (response == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8000
    ChoreBotServer(port).start()
    println("ChoreBot server stand-in listening on 127.0.0.1:$port")
}
