package stubserver

import com.google.gson.JsonObject

/** The babies a teacher notice goes to: those of its classes (CLASSNO) or the babies named (BABY). */
fun Store.babiesInRange(notice: JsonObject): List<JsonObject> {
    val ids = notice.getAsJsonArray("noticeRangeId")?.mapNotNull { it.asString.toIntOrNull() } ?: emptyList()
    val field = if (notice.str("noticeRange") == "CLASSNO") "classNoId" else "id"
    return table("babies").filter { it.int(field) in ids }
}

/** A teacher notice as the app sees it: its recipients (parents), and which of them read it. */
fun Store.teacherMessageView(notice: JsonObject): JsonObject {
    val recipients = parentsOf(babiesInRange(notice))
    val readerIds = table("teacherMessageReads").filter { it.int("messageId") == notice.int("id") }.mapNotNull { it.int("userId") }
    val readers = recipients.filter { it.int("id") in readerIds }
    return notice.deepCopy().apply {
        addProperty("messageTotal", recipients.size)
        addProperty("alreadyRead", readers.size)
        add("alreadyReadUser", StubServer.gson.toJsonTree(readers.map { userView(it) }))
    }
}

/** The kindergartens whose notices a user gets: the user's own and those of the babies they see. */
fun Store.kindergartenIdsOf(user: JsonObject): Set<Int> =
        (babiesOf(user).mapNotNull { it.int("kindergartenId") } + listOfNotNull(user.int("kindergartenId"))).toSet()

private fun newestFirst(rows: List<JsonObject>) = rows.sortedByDescending { it.get("createTime")?.asLong ?: 0L }

fun StubServer.messageRoutes() {
    // a teacher's list: the notices they sent; a parent's: the notices whose range covers one of their babies
    route("GET", "message:teacherMessages") { c ->
        val me = c.me
        val notices = c.store.table("teacherMessages").filter {
            if (c.store.isTeacher(me)) it.int("userId") == me.int("id") else c.store.parentsOf(c.store.babiesInRange(it)).any { p -> p.int("id") == me.int("id") }
        }
        c.page(newestFirst(notices).map { c.store.teacherMessageView(it) })
    }

    route("POST", "message:teacherMessages") { c ->
        val me = c.me
        if (!c.store.isTeacher(me) || me.bool("isDriver")) throw Refused("仅老师可发送通知")
        val title = c.body.str("title")?.takeIf { it.isNotBlank() } ?: throw Refused("请输入标题")
        val text = c.body.str("text")?.takeIf { it.isNotBlank() } ?: throw Refused("请输入正文")
        val range = c.body.str("noticeRange")
        val ids = c.body.getAsJsonArray("noticeRangeId")?.map { it.asString } ?: emptyList()
        if (range !in listOf("CLASSNO", "BABY") || ids.isEmpty()) throw Refused("请选择发送范围")
        // only the teacher's own classes, or babies of them
        val classes = c.store.classIdsOf(me)
        val allowed = if (range == "CLASSNO") classes.map { it.toString() }
        else c.store.table("babies").filter { it.int("classNoId") in classes }.map { it.str("id") }
        if (!allowed.containsAll(ids)) throw Refused("发送范围有误")
        val notice = c.store.insert("teacherMessages", json("title" to title, "text" to text, "url" to c.body.str("url"),
                "noticeRange" to range, "noticeRangeId" to ids, "noticeType" to (c.body.str("noticeType") ?: "msg"),
                "type" to (c.body.str("type") ?: "Teacher"), "userId" to me.int("id"), "userType" to "TEACHER",
                "belongKindergartenId" to me.int("kindergartenId"), "pushFlag" to false))
        c.store.teacherMessageView(notice)
    }

    fun Call.kindergartenNotices(): List<JsonObject> {
        val kindergartens = store.kindergartenIdsOf(me)
        return store.table("messages").filter { it.int("kindergartenId") in kindergartens }
    }

    // the notices of the user's kindergartens, each with whether this user read it
    route("GET", "message:messages") { c ->
        val read = c.store.table("messageReads").filter { it.int("userId") == c.me.int("id") }.mapNotNull { it.int("messageId") }
        c.page(newestFirst(c.kindergartenNotices()).map { it.deepCopy().apply { addProperty("status", it.int("id") in read) } })
    }

    route("PATCH", "message:messages/read") { c ->
        val me = c.me.int("id")
        val ids = c.body.getAsJsonArray("ids")?.map { it.asInt } ?: emptyList()
        if (ids.isEmpty()) throw Refused("请选择消息")
        val mine = c.kindergartenNotices().mapNotNull { it.int("id") }
        if (!mine.containsAll(ids)) throw Refused("消息不存在")
        val reads = c.store.table("messageReads")
        reads.removeAll { it.int("userId") == me && it.int("messageId") in ids }
        if (c.body.bool("status")) ids.forEach { c.store.insert("messageReads", json("messageId" to it, "userId" to me)) }
        null
    }
}
