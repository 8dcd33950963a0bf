package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The stub server's data: tables of JSON objects loaded from the seed files (every *.json of
 * stubs/server/seed, or of the folder named by the system property stub.seed; rows of one table
 * in several files are put together), the files of the object store (loaded from
 * stubs/server/files), the issued tokens and the SMS codes sent.
 */
class Store(private val seedDir: File = File(System.getProperty("stub.seed") ?: "stubs/server/seed")) {
    private val tables = HashMap<String, MutableList<JsonObject>>()
    val files = ConcurrentHashMap<String, ByteArray>()
    private val tokens = HashMap<String, Int>()
    lateinit var settings: JsonObject
    var ossUrl = "http://localhost:8088/oss/"

    init {
        reset()
    }

    /** Back to the seed: every table, file and token as at the start. */
    @Synchronized
    fun reset() {
        tables.clear(); tokens.clear(); files.clear()
        settings = JsonObject()
        for (file in seedDir.listFiles { f -> f.name.endsWith(".json") }!!.sorted()) {
            val seed = JsonParser().parse(file.readText(Charsets.UTF_8)).asJsonObject
            for ((name, value) in seed.entrySet()) {
                if (value.isJsonArray) table(name).addAll(value.asJsonArray.map { it.asJsonObject })
                else if (name == "settings") value.asJsonObject.entrySet().forEach { (k, v) -> settings.add(k, v) }
            }
        }
        val fileDir = File(seedDir.parentFile, "files")
        fileDir.walk().filter { it.isFile }.forEach { files[it.relativeTo(fileDir).path] = it.readBytes() }
    }

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { ArrayList() }

    fun find(name: String, id: Int?): JsonObject? = table(name).firstOrNull { it.int("id") == id }

    /** Adds a row with the next id and the creation time. */
    fun insert(name: String, row: JsonObject): JsonObject {
        val rows = table(name)
        row.addProperty("id", (rows.mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1)
        if (!row.has("createTime")) row.addProperty("createTime", System.currentTimeMillis())
        rows.add(row)
        return row
    }

    fun issueToken(userId: Int): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    fun userOfToken(token: String): JsonObject? = tokens[token]?.let { find("users", it) }

    /** A stored key of the object store as a full URL; full URLs stay as they are. */
    fun full(key: String?): String? = when {
        key.isNullOrEmpty() -> null
        key.startsWith("http") -> key
        else -> ossUrl + key
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()
fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asBoolean ?: false
fun JsonObject.obj(name: String): JsonObject = get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

/** A copy to send, without the fields named. */
fun JsonObject.copyWithout(vararg names: String): JsonObject = deepCopy().also { c -> names.forEach { c.remove(it) } }

fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, com.google.gson.JsonNull.INSTANCE)
        is JsonElement -> add(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is List<*> -> add(k, JsonArray().apply { v.forEach { add(StubServer.gson.toJsonTree(it)) } })
        else -> addProperty(k, v.toString())
    }
}
