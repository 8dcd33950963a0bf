package stubserver

import com.google.gson.JsonObject

fun Store.isTeacher(user: JsonObject) = user.str("profileType") == "TEACHER"

/** The parents linked to any of these babies, each once. */
fun Store.parentsOf(babies: List<JsonObject>): List<JsonObject> {
    val babyIds = babies.mapNotNull { it.int("id") }
    return table("userBabies").filter { it.int("babyId") in babyIds }.mapNotNull { it.int("userId") }.distinct()
            .mapNotNull { find("users", it) }
}

/** The contacts answered: filtered by a part of the typed nickName, as the app sees users, paged. */
private fun Call.contacts(users: List<JsonObject>) = page(users
        .filter { u -> q("nickName")?.let { u.str("nickName")?.contains(it) == true } ?: true }
        .map { store.userView(it) })

private fun Call.teacher(): JsonObject = me.also { if (!store.isTeacher(it)) throw Refused("仅老师可查看") }

fun StubServer.contactRoutes() {
    // a parent's teachers: the teachers of the class of one of the parent's babies
    route("GET", "user:users/parentCheckTeacher") { c ->
        val babyId = c.int("babyId") ?: throw Refused("请选择宝宝")
        val mine = c.store.table("userBabies").any { it.int("userId") == c.me.int("id") && it.int("babyId") == babyId }
        val baby = c.store.find("babies", babyId)?.takeIf { mine } ?: throw Refused("宝宝不存在")
        c.contacts(c.store.table("teacherClasses").filter { it.int("classId") == baby.int("classNoId") }
                .mapNotNull { it.int("teacherUserId") }.distinct().mapNotNull { c.store.find("users", it) })
    }

    // a teacher's parents: the parents of the babies of the teacher's classes
    route("GET", "user:users/teacherCheckParent") { c ->
        val classes = c.store.classIdsOf(c.teacher())
        c.contacts(c.store.parentsOf(c.store.table("babies").filter { it.int("classNoId") in classes }))
    }

    // a teacher's colleagues: the other teachers of the same kindergarten
    route("GET", "user:users/teacherCheckTeacher") { c ->
        val me = c.teacher()
        c.contacts(c.store.table("users").filter {
            c.store.isTeacher(it) && it.int("kindergartenId") == me.int("kindergartenId") && it.int("id") != me.int("id")
        })
    }
}
