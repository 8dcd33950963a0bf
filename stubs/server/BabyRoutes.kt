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

/** The ids of the classes a teacher teaches. */
fun Store.classIdsOf(teacher: JsonObject): List<Int> =
        table("teacherClasses").filter { it.int("teacherUserId") == teacher.int("id") }.mapNotNull { it.int("classId") }

/** The babies a user may see: a parent's own babies, a teacher's classes' babies. */
fun Store.babiesOf(user: JsonObject): List<JsonObject> {
    val classes = classIdsOf(user)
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

/**
 * Binds a baby to the signed-in parent by its number (the bind form sends babyNo), or edits one of
 * the parent's babies (the edit form sends no id and no number: the baby is the parent's one with
 * that name in that kindergarten and class).
 */
fun StubServer.babyUserRoutes() {
    route("POST", "baby:user/createUserBabyAndUpdateBaby") { c ->
        val me = c.me
        val mine = c.store.table("userBabies").filter { it.int("userId") == me.int("id") }
        val no = c.body.str("babyNo")
        if (no != null) {
            val baby = c.store.table("babies").firstOrNull { it.str("babyNo") == no } ?: throw Refused("宝宝编号不对")
            val identity = c.body.str("identity") ?: throw Refused("请选择家长信息")
            if (mine.any { it.int("babyId") == baby.int("id") }) throw Refused("您已绑定该宝宝")
            return@route c.store.userBabyView(c.store.linkBaby(me, baby, identity))
        }
        val link = mine.firstOrNull { l ->
            c.store.find("babies", l.int("babyId"))?.let {
                it.str("name") == c.body.str("name") && it.str("kindergartenId") == c.body.str("kindergartenNumbering") &&
                        it.str("classNoId") == c.body.str("classNumbering")
            } == true
        } ?: throw Refused("未找到该宝宝")
        val birthday = try {
            java.text.SimpleDateFormat("yyyy-M-d").parse(c.body.str("birthday") ?: "").time
        } catch (e: java.text.ParseException) {
            throw Refused("请设置宝宝生日")
        }
        val gender = c.body.int("gender")?.takeIf { it == 1 || it == 2 } ?: throw Refused("请设置宝宝性别")
        val avatar = c.body.str("avatar") ?: throw Refused("请设置宝宝头像")
        c.store.find("babies", link.int("babyId"))!!.apply {
            addProperty("birthday", birthday); addProperty("gender", gender); addProperty("avatar", avatar)
        }
        c.store.userBabyView(link)
    }

    route("DELETE", "baby:user/{id}") { c ->
        val link = c.store.find("userBabies", c.params["id"]?.toIntOrNull())?.takeIf { it.int("userId") == c.me.int("id") }
                ?: throw Refused("未找到该宝宝")
        c.store.table("userBabies").remove(link)
        c.store.userBabyView(link)
    }
}
