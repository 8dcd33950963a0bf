package stubserver

import com.google.gson.JsonObject
import java.time.LocalDate

private const val WEEKDAYS = "一二三四五六日"

/**
 * The menus of a kindergarten dated from..to: the seed's menus are its standing week, each row
 * carrying its weekday (1 Monday .. 7 Sunday), so a row is given the date of its weekday in the
 * range, its week label and its dishes' types and images.
 */
fun Store.menusIn(kindergartenId: Int?, from: LocalDate, to: LocalDate): List<JsonObject> =
        generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.take(31).flatMap { day ->
            table("menus").filter { it.int("kindergartenId") == kindergartenId && it.bool("status") && it.int("weekday") == day.dayOfWeek.value }
                    .map { menu ->
                        menu.deepCopy().apply {
                            addProperty("menuDate", day.toString())
                            addProperty("week", "周" + WEEKDAYS[day.dayOfWeek.value - 1])
                            add("menuDetailsList", StubServer.gson.toJsonTree(menu.getAsJsonArray("menuDetailsList").map { d ->
                                d.asJsonObject.deepCopy().apply {
                                    addProperty("menuId", menu.int("id"))
                                    addProperty("imageFull", full(str("image")))
                                    add("menuType", find("menuTypes", int("menuTypeId")))
                                }
                            }))
                        }
                    }
        }.toList()

fun StubServer.kindergartenPageRoutes() {
    route("GET", "menu:menus") { c ->
        c.me
        val from = LocalDate.parse(c.q("startTime") ?: throw HttpError(400, "startTime is required"))
        val to = LocalDate.parse(c.q("endTime") ?: throw HttpError(400, "endTime is required"))
        c.page(c.store.menusIn(c.int("kindergartenId"), from, to))
    }
}
