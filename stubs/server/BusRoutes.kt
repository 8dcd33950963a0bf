package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/** The bus named by the path. */
private fun Call.bus(): JsonObject = store.find("schoolBuses", params["id"]?.toIntOrNull()) ?: throw Refused("校车不存在")

private fun JsonObject.touch() = addProperty("updateTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))

fun StubServer.busRoutes() {
    route("GET", "kindergarten:schoolBus") { c ->
        c.me
        val use = c.q("useStatus")?.let { it == "1" || it == "true" }
        c.page(c.store.table("schoolBuses").filter { b ->
            c.int("kindergartenId")?.let { b.int("kindergartenId") == it } ?: true &&
                    (use == null || b.bool("useStatus") == use) &&
                    (c.q("status") == null || b.bool("status") == c.q("status").toBoolean())
        })
    }

    // A driver takes a bus that no other driver uses (useStatus true), or frees it (false).
    route("PATCH", "kindergarten:schoolBus/updateUseStatus/{id}") { c ->
        val bus = c.bus()
        val me = c.me.int("id")
        if (!c.me.bool("isDriver")) throw Refused("只有司机可以使用校车")
        val inUse = bus.bool("useStatus")
        if (c.body.bool("useStatus")) {
            if (inUse && bus.int("driverId") != me) throw Refused("该校车正在使用中")
            bus.addProperty("driverId", me)
        } else {
            if (inUse && bus.int("driverId") != me) throw Refused("该校车正在由其他司机使用")
            bus.add("driverId", null)
        }
        bus.addProperty("useStatus", c.body.bool("useStatus"))
        bus.touch()
        bus
    }

    route("PATCH", "kindergarten:schoolBus/updateLatitudeLatitude/{id}") { c ->
        val bus = c.bus()
        if (!bus.bool("useStatus") || bus.int("driverId") != c.me.int("id")) throw Refused("只有使用该校车的司机可以上传位置")
        val lat = c.body.str("latitude")
        val lng = c.body.str("longitude")
        if (lat?.toDoubleOrNull() == null || lng?.toDoubleOrNull() == null) throw Refused("位置无效")
        bus.addProperty("latitude", lat)
        bus.addProperty("longitude", lng)
        bus.touch()
        bus
    }
}
