package stubserver

import com.google.gson.JsonObject

/** A class as the app sees it (KindergartenClassNo). */
fun Store.classView(cls: JsonObject): JsonObject = cls.deepCopy()

/**
 * The paid services of a baby. The server is their billing authority: a baby has them only where a
 * babyPermissions row says so, and the seed has none, so every baby is unpaid.
 */
fun Store.permissionOf(babyId: Int?): JsonObject =
        table("babyPermissions").firstOrNull { it.int("babyId") == babyId }?.deepCopy()
                ?: json("babyId" to babyId, "wonderfulStatus" to false, "securityStatus" to false)

/** A baby as the app sees it: with avatarFull, its kindergarten, class and paid services. */
fun Store.babyView(baby: JsonObject): JsonObject = baby.deepCopy().apply {
    addProperty("avatarFull", full(baby.str("avatar")))
    add("kindergarten", find("kindergartens", baby.int("kindergartenId")))
    add("kindergartenClassNo", find("classes", baby.int("classNoId"))?.let { classView(it) })
    add("babyPermission", permissionOf(baby.int("id")))
}

/** A parent's link to a baby (UserBaby), the baby carrying this parent's identity. */
fun Store.userBabyView(link: JsonObject): JsonObject = link.deepCopy().apply {
    add("baby", find("babies", link.int("babyId"))?.let { babyView(it).apply { addProperty("parentIdentity", link.str("parentIdentity")) } })
}

/** The babies a user may see: a parent's own babies, a teacher's classes' babies. */
fun Store.babiesOf(user: JsonObject): List<JsonObject> {
    val classes = table("teacherClasses").filter { it.int("teacherUserId") == user.int("id") }.mapNotNull { it.int("classId") }
    val own = table("userBabies").filter { it.int("userId") == user.int("id") }.mapNotNull { it.int("babyId") }
    return table("babies").filter { it.int("id") in own || it.int("classNoId") in classes }
}

fun StubServer.babyRoutes() {
    route("GET", "baby:user") { c ->
        val userId = c.int("userId") ?: c.me.int("id")
        if (userId != c.me.int("id")) throw HttpError(403, "forbidden")
        c.page(c.store.table("userBabies").filter { it.int("userId") == userId }.map { c.store.userBabyView(it) })
    }

    route("GET", "baby:babys") { c ->
        var babies: List<JsonObject> = c.store.table("babies")
        c.q("babyNo")?.let { no -> babies = babies.filter { it.str("babyNo") == no } }
        c.int("id")?.let { id -> babies = babies.filter { it.int("id") == id } }
        c.q("kindergartenNumbering")?.let { k -> babies = babies.filter { it.str("kindergartenId") == k } }
        c.q("classNumbering")?.let { n ->
            val classIds = c.store.table("classes").filter { it.str("classNumbering") == n }.mapNotNull { it.int("id") }
            babies = babies.filter { it.int("classNoId") in classIds }
        }
        c.q("name")?.let { n -> babies = babies.filter { it.str("name")?.contains(n) == true } }
        // looking a baby up by its number is open before login (registration); anything else is not
        if (c.q("babyNo") == null) c.me
        c.page(babies.map { c.store.babyView(it) })
    }

    route("GET", "kindergarten:kindergartens") { c ->
        c.me
        c.page(c.store.table("kindergartens").filter { k -> c.int("id")?.let { k.int("id") == it } ?: true })
    }

    route("GET", "kindergarten:class-user") { c ->
        val teacherId = c.int("teacherUserId") ?: c.me.int("id")
        c.page(c.store.table("teacherClasses").filter { it.int("teacherUserId") == teacherId }.map { tc ->
            tc.deepCopy().apply {
                add("kindergartenClassNo", c.store.find("classes", tc.int("classId"))?.let { cls ->
                    c.store.classView(cls).apply {
                        add("baby", StubServer.gson.toJsonTree(c.store.table("babies")
                                .filter { it.int("classNoId") == cls.int("id") }.map { c.store.babyView(it) }))
                    }
                })
            }
        })
    }
}
