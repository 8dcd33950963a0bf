package stubserver

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * A table's rows, their seed times made absolute the first time they are read (so they stay put):
 * dayOffset (with gateTime "HH:mm") gives attendanceDate, createTime and schoolGateTime on a day of this month
 * (seedDay), hoursAgo gives createTime.
 */
fun Store.rows(name: String): List<JsonObject> = table(name).onEach { row ->
    row.remove("dayOffset")?.asInt?.let { n ->
        val date = seedDay(n)
        val time = LocalTime.parse(row.remove("gateTime")?.asString ?: "08:00")
        val at = date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        row.addProperty("attendanceDate", date.toString())
        row.addProperty("createTime", at)
        if (row.bool("schoolGateStatus")) row.addProperty("schoolGateTime", at)
    }
    row.remove("hoursAgo")?.asDouble?.let { h -> row.addProperty("createTime", System.currentTimeMillis() - (h * 3_600_000).toLong()) }
}

/** The n-th day of this month counted back from today (0 is today); past the 1st, the days after today. */
fun seedDay(n: Int): LocalDate {
    val today = LocalDate.now()
    return if (n < today.dayOfMonth) today.minusDays(n.toLong()) else today.withDayOfMonth(n + 1)
}

fun JsonObject.time(name: String = "createTime"): Long = get(name)?.takeIf { !it.isJsonNull }?.asLong ?: 0L

fun dateOf(millis: Long): String = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString()

/** The ids of the babies the signed-in user may see, narrowed to the query's babyId or classNoId. */
fun Call.babiesAsked(): Set<Int> = store.babiesOf(me)
        .filter { b -> int("babyId")?.let { b.int("id") == it } ?: true }
        .filter { b -> int("classNoId")?.let { b.int("classNoId") == it } ?: true }
        .mapNotNull { it.int("id") }.toSet()

/** A row of a baby with its baby (projection=withBaby) and the full URL of its image field. */
fun Call.withBaby(row: JsonObject, image: String): JsonObject = row.deepCopy().apply {
    addProperty(image + "Full", store.full(row.str(image)))
    if (q("projection") == "withBaby") add("baby", store.find("babies", row.int("babyId"))?.let { store.babyView(it) })
}

fun StubServer.attendanceRoutes() {
    // a month (startTime..endTime, "yyyy-MM-dd") or a day (attendanceDate) of the babies asked for
    route("GET", "baby:attendanceLog") { c ->
        val babies = c.babiesAsked()
        val day = c.q("attendanceDate")
        val from = c.q("startTime") ?: ""
        val to = c.q("endTime") ?: "9999"
        c.page(c.store.rows("attendanceLogs").filter { r ->
            val date = r.str("attendanceDate") ?: ""
            r.int("babyId") in babies && (day == null || date == day) && date >= from && date <= to
        }.sortedBy { it.time() }.map { c.withBaby(it, "schoolGateImage") })
    }
}
