/*
 * Stand-in for the app's REST server (not available here): a small working server on the JDK's
 * HttpServer. It serves the context path /bbjj-api/ with the envelopes {code, info, data} and
 * {code, info, data: {list: [...]}}, keeps its data in memory (Store, loaded from seed.json),
 * checks passwords, SMS codes and bearer tokens, and holds a plain object store under /oss/
 * (PUT a file, GET it back). Run on its own: see the README.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** A request as the handlers see it. */
class Call(val server: StubServer, val method: String, val params: Map<String, String>,
           val query: Map<String, String>, val form: Map<String, String>, val body: JsonObject,
           private val token: String?) {
    val store get() = server.store

    /** The signed-in user; a missing or unknown token ends the call with HTTP 401. */
    val me: JsonObject by lazy { token?.let { store.userOfToken(it) } ?: throw HttpError(401, "unauthorized") }

    fun q(name: String) = query[name]?.takeIf { it.isNotEmpty() }
    fun int(name: String) = q(name)?.toIntOrNull()
}

class HttpError(val status: Int, message: String) : RuntimeException(message)

/** A refusal in the envelope: HTTP 200 with a non-zero code. */
class Refused(message: String, val code: Int = 1) : RuntimeException(message)

class StubServer(port: Int = 0, val store: Store = Store()) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val routes = ArrayList<Triple<String, List<String>, (Call) -> Any?>>()
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://localhost:$port/bbjj-api/"
    val ossUrl: String get() = "http://localhost:$port/oss/"
    /** Set by tests: the next call of a path (below /bbjj-api/) fails with this HTTP status and an empty body. */
    val failNext: MutableMap<String, Int> = ConcurrentHashMap()

    init {
        accountRoutes()
        homeRoutes()
        babyRoutes()
        newsRoutes()
        kindergartenPageRoutes()
        babyUserRoutes()
        userCenterRoutes()
        busRoutes()
        attendanceRoutes()
        momentRoutes()
        messageRoutes()
        contactRoutes()
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4)
    }

    fun start(): StubServer = apply { store.ossUrl = ossUrl; http.start() }

    fun stop() = http.stop(0)

    /** Adds a handler for a method and a path below /bbjj-api/; "{name}" segments are parameters. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes.add(Triple(method, path.split('/'), handler))
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            val segments = uri.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            if (segments.firstOrNull() == "oss") return objectStore(exchange, segments.drop(1).joinToString("/"))
            if (segments.firstOrNull() != "bbjj-api") throw HttpError(404, "not found")
            val rest = segments.drop(1)
            failNext.remove(rest.joinToString("/"))?.let { exchange.sendResponseHeaders(it, -1); return exchange.close() }
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val form = if (contentType.startsWith("application/x-www-form-urlencoded")) decode(raw) else emptyMap()
            val body = if (raw.isNotBlank() && form.isEmpty()) JsonParser().parse(raw).let { if (it.isJsonObject) it.asJsonObject else JsonObject() } else JsonObject()
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            for ((method, pattern, handler) in routes) {
                if (method != exchange.requestMethod || pattern.size != rest.size) continue
                val params = HashMap<String, String>()
                if (pattern.indices.all { i ->
                            val p = pattern[i]
                            if (p.startsWith("{")) { params[p.trim('{', '}')] = rest[i]; true } else p == rest[i]
                        }) {
                    val call = Call(this, method, params, decode(uri.rawQuery ?: ""), form, body, token)
                    val result = try {
                        synchronized(store) { handler(call) }
                    } catch (e: Refused) {
                        return send(exchange, 200, envelope(e.code, e.message, JsonNull.INSTANCE))
                    }
                    return send(exchange, 200, if (result is Raw) gson.toJsonTree(result.value) else envelope(0, "", wrap(result)))
                }
            }
            throw HttpError(404, "no route for ${exchange.requestMethod} ${rest.joinToString("/")}")
        } catch (e: HttpError) {
            val body = JsonObject().apply { addProperty("code", e.status); addProperty("info", e.message); addProperty("error_description", e.message) }
            send(exchange, e.status, body)
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, JsonObject().apply { addProperty("error_description", e.toString()) })
        }
    }

    private fun wrap(result: Any?): JsonElement = when (result) {
        is Page -> JsonObject().apply { add("list", gson.toJsonTree(result.items)) }
        null -> JsonNull.INSTANCE
        else -> gson.toJsonTree(result)
    }

    private fun envelope(code: Int, info: String?, data: JsonElement) = JsonObject().apply {
        addProperty("code", code); addProperty("info", info); add("data", data)
    }

    private fun send(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun objectStore(exchange: HttpExchange, key: String) {
        when (exchange.requestMethod) {
            "PUT" -> {
                store.files[key] = exchange.requestBody.readBytes()
                exchange.sendResponseHeaders(200, -1)
            }
            "GET" -> {
                val bytes = store.files[key] ?: return send(exchange, 404, JsonObject())
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            else -> send(exchange, 405, JsonObject())
        }
        exchange.close()
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        fun decode(query: String): Map<String, String> = query.split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 8088).start()
            println("stub server: ${server.baseUrl} (object store ${server.ossUrl})")
        }
    }
}

/** A list answer: {list: [...]}, paged by the query's page (from 0) and size when given. */
class Page(val items: List<Any?>)

fun Call.page(items: List<Any?>): Page {
    val size = int("size") ?: return Page(items)
    val from = (int("page") ?: 0) * size
    return Page(items.drop(from).take(size))
}

/** An answer sent as it is, without the envelope. */
class Raw(val value: Any)
