package stubserver

fun StubServer.homeRoutes() {
    route("GET", "sys:setting/configuration") { c ->
        val config = c.store.settings.obj("configuration")
        json("homeImageFull" to c.store.full(config.str("homeImage")),
                "wonderfulImageFull" to c.store.full(config.str("wonderfulImage")),
                "gprsImageFull" to c.store.full(config.str("gprsImage")))
    }

    route("GET", "app:versions/lastVersion") { c ->
        val last = c.store.settings.obj("lastVersion")
        val hasNew = compareVersions(last.str("versionName") ?: "0", c.q("versionName") ?: "0") > 0
        json("hasNew" to hasNew, "forceFlag" to (hasNew && last.bool("forceFlag")),
                "lastVersion" to json("versionName" to last.str("versionName")))
    }

    route("GET", "info:protocols") { c -> c.page(c.store.table("protocols").filter { it.str("position") == c.q("position") }) }
}

/** Compares dotted version names by their numbers: "1.10" is after "1.9". */
fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d
    }
    return 0
}
