package stubserver

import com.google.gson.JsonObject

/** A news item as the app sees it: with imageFull. */
fun Store.newsView(news: JsonObject): JsonObject = news.deepCopy().apply { addProperty("imageFull", full(news.str("image"))) }

/**
 * Orders rows by a sort value of the form "field,field,direction" (snake_case field names, as the
 * app sends them): a number field compares as a number, booleans true first when descending.
 */
fun sortRows(rows: List<JsonObject>, sort: String?): List<JsonObject> {
    val parts = sort?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return rows
    val descending = parts.lastOrNull() == "desc"
    val fields = parts.filter { it != "desc" && it != "asc" }.map { f -> f.replace(Regex("_(.)")) { it.groupValues[1].uppercase() } }
    val comparator = fields.map { f -> compareBy<JsonObject> { row ->
        row.get(f)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isBoolean) (if (it.asBoolean) 1.0 else 0.0) else it.asString.toDoubleOrNull() } ?: 0.0
    } }.reduceOrNull { a, b -> a.then(b) } ?: return rows
    return rows.sortedWith(if (descending) comparator.reversed() else comparator)
}

fun StubServer.newsRoutes() {
    // open to anyone, as news is public; only shown items (status true) of the type asked for
    route("GET", "news:news") { c ->
        val rows = c.store.table("news").filter { n -> n.bool("status") && (c.q("type")?.let { n.str("type") == it } ?: true) }
        c.page(sortRows(rows, c.q("sort")).map { c.store.newsView(it) })
    }

    route("POST", "news:collect") { c ->
        val userId = c.me.int("id")
        val news = c.store.find("news", c.body.int("newsId"))?.takeIf { it.bool("status") } ?: throw Refused("该资讯不存在")
        // collecting twice keeps the one record
        if (c.store.table("collects").none { it.int("userId") == userId && it.int("newsId") == news.int("id") }) {
            c.store.insert("collects", json("userId" to userId, "newsId" to news.int("id")))
        }
        c.store.newsView(news)
    }

    // the signed-in user's own, newest first; withNews adds each record's news
    route("GET", "news:collect") { c ->
        val userId = c.me.int("id")
        val rows = c.store.table("collects").filter { it.int("userId") == userId }
                .sortedWith(compareByDescending<JsonObject> { it.get("createTime").asLong }.thenByDescending { it.int("id") })
        c.page(rows.map { row ->
            row.deepCopy().apply {
                if (c.q("projection") == "withNews") add("news", c.store.find("news", row.int("newsId"))?.let { c.store.newsView(it) })
            }
        })
    }

    route("DELETE", "news:collect/{id}") { c ->
        val row = c.store.find("collects", c.params["id"]?.toIntOrNull())
        if (row == null || row.int("userId") != c.me.int("id")) throw Refused("该收藏不存在")
        c.store.table("collects").remove(row)
        null
    }
}
