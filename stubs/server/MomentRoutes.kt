package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

const val NOT_OPENED = "该宝宝尚未开通精彩时刻服务"

/** Whether the baby's wonderful service is paid (a babyPermissions row says so). */
fun Store.wonderfulPaid(babyId: Int?) = permissionOf(babyId).bool("wonderfulStatus")

private fun JsonObject.ids(name: String): List<Int> = getAsJsonArray(name)?.map { it.asInt } ?: emptyList()

/** A wonderful moment as the app sees it: its teacher, its babies and its images with full URLs. */
fun Store.wonderfulView(row: JsonObject): JsonObject = row.copyWithout("babies", "images").apply {
    val id = row.int("id")
    add("user", find("users", row.int("teacherUserId"))?.let { userView(it) })
    add("wonderfulBabyList", JsonArray().apply {
        row.ids("babies").forEach { b -> add(json("wonderfulId" to id, "babyId" to b, "baby" to find("babies", b)?.let { babyView(it) })) }
    })
    add("wonderfulImageList", JsonArray().apply {
        row.getAsJsonArray("images").forEachIndexed { i, key ->
            add(json("wonderfulId" to id, "rank" to i, "imageUrl" to key.asString, "imageUrlFull" to full(key.asString)))
        }
    })
}


/** When the user last marked the baby's moments read (0: never). */
private fun Store.readMark(user: JsonObject, babyId: Int?) =
        table("wonderfulReads").firstOrNull { it.int("userId") == user.int("id") && it.int("babyId") == babyId }

fun StubServer.momentRoutes() {
    // a baby's (or a class's) timeline, newest first
    route("GET", "baby:dynamic") { c ->
        val babies = c.babiesAsked()
        c.page(c.store.rows("dynamics").filter { it.int("babyId") in babies }.sortedByDescending { it.time() }
                .map { c.withBaby(it, "image").apply { addProperty("dynamicDate", dateOf(it.time())) } })
    }

    // a parent sees the moments of paid babies only; a teacher those of the class babies
    route("GET", "wonderful:wonderfuls") { c ->
        val teacher = c.store.isTeacher(c.me)
        if (!teacher && c.int("babyId") != null && !c.store.wonderfulPaid(c.int("babyId"))) throw Refused(NOT_OPENED)
        val babies = c.babiesAsked().filter { teacher || c.store.wonderfulPaid(it) }
        c.page(c.store.rows("wonderfuls").filter { w -> w.ids("babies").any { it in babies } }
                .sortedByDescending { it.time() }.map { c.store.wonderfulView(it) })
    }

    for ((path, table) in listOf("wonderful:type" to "wonderfulTypes", "wonderful:position" to "wonderfulPositions")) {
        route("GET", path) { c ->
            c.me
            c.page(c.store.rows(table).filter { it.int("kindergartenId") == c.int("kindergartenId") })
        }
    }

    // a teacher posts uploaded photos (or a video) to paid babies of the classes taught; each baby's
    // timeline gets the moment
    route("POST", "wonderful:wonderfuls") { c ->
        val me = c.me
        val b = c.body
        if (!c.store.isTeacher(me) || me.bool("isDriver")) throw Refused("只有老师可以发布精彩时刻")
        val babyIds = b.getAsJsonArray("wonderfulBabyList")?.mapNotNull { it.asJsonObject.int("babyId") }?.distinct() ?: emptyList()
        val urls = b.getAsJsonArray("wonderfulImageList")?.mapNotNull { it.asJsonObject.str("imageUrl") } ?: emptyList()
        val kindergartenId = b.int("kindergartenId")
        fun choice(table: String, field: String, message: String) = c.store.rows(table)
                .firstOrNull { it.int("id") == b.int(field) && it.int("kindergartenId") == kindergartenId } ?: throw Refused(message)
        if (urls.isEmpty()) throw Refused("请上传图片或视频")
        if (urls.size > 6) throw Refused("最多上传6张图片")
        val position = choice("wonderfulPositions", "positionId", "请选择位置")
        if (babyIds.isEmpty()) throw Refused("请选择发送范围")
        val type = choice("wonderfulTypes", "activityTypeId", "请选择类型")
        val taught = c.store.babiesOf(me).associateBy { it.int("id") }
        for (id in babyIds) {
            val baby = taught[id] ?: throw Refused("只能发送给所带班级的宝宝")
            if (!c.store.wonderfulPaid(id)) throw Refused("${baby.str("name")}尚未开通精彩时刻服务")
        }
        val keys = urls.map { url -> url.removePrefix(c.store.ossUrl).also { if (!c.store.files.containsKey(it)) throw Refused("文件未上传") } }
        val row = c.store.insert("wonderfuls", json("teacherUserId" to me.int("id"), "kindergartenId" to kindergartenId,
                "activityTypeId" to type.int("id"), "positionId" to position.int("id"), "content" to b.str("content"),
                "status" to true, "babies" to babyIds, "images" to keys))
        for (id in babyIds) {
            c.store.insert("dynamics", json("babyId" to id, "classNoId" to taught[id]!!.int("classNoId"), "dynamicType" to "WONDERFUL",
                    "content" to "在${position.str("name")}的精彩时刻：${type.str("name")}", "image" to keys[0], "createTime" to row.time()))
        }
        c.store.wonderfulView(row)
    }

    // moments of the user's paid babies (or the one asked for) newer than the user's last read
    route("GET", "home:homes/homeUnread") { c ->
        val babies = c.babiesAsked().filter { c.store.wonderfulPaid(it) }
        json("wonderfulUnread" to babies.sumOf { baby ->
            val since = c.store.readMark(c.me, baby)?.time("readTime") ?: 0L
            c.store.rows("wonderfuls").count { baby in it.ids("babies") && it.time() > since }
        })
    }

    route("PATCH", "wonderful:baby/byBabyIdUpdateStatus") { c ->
        val babyId = c.body.int("babyId")
        if (c.store.babiesOf(c.me).none { it.int("id") == babyId }) throw Refused("宝宝不存在")
        val mark = c.store.readMark(c.me, babyId) ?: c.store.insert("wonderfulReads", json("userId" to c.me.int("id"), "babyId" to babyId))
        mark.addProperty("readTime", System.currentTimeMillis())
        json("wonderfulUnread" to 0)
    }
}
