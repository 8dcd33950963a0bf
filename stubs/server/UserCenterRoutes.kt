/*
 * Registers stub handlers that read and write tables of c.store: listing a baby's family,
 * unlinking subordinate members, saving invitations under an eight-character UUID prefix,
 * filtering customer-service rows by status and kindergarten, and storing entering applications,
 * while disallowed or incomplete requests end by throwing Refused.
 */
package stubserver

import java.util.UUID

/** Routes of the Me tab: a baby's family and invitations, customer service, applying to join. */
fun StubServer.userCenterRoutes() {
    route("GET", "user:users/myFamily") { c ->
        val links = c.store.table("userBabies").filter { it.int("babyId") == c.int("babyId") }
        if (links.isNotEmpty() && links.none { it.int("userId") == c.me.int("id") }) throw Refused("无权查看该宝宝的家人")
        c.page(links.mapNotNull { link ->
            c.store.find("users", link.int("userId"))?.let { c.store.userView(it).apply { addProperty("isSubordinate", link.bool("isSubordinate")) } }
        })
    }

    // A parent (not subordinate) removes a subordinate member from each of their babies.
    route("DELETE", "user:users/deleteFamily") { c ->
        val babies = c.store.table("userBabies").filter { it.int("userId") == c.me.int("id") && !it.bool("isSubordinate") }.map { it.int("babyId") }
        val links = c.store.table("userBabies").filter { it.int("userId") == c.int("userId") && it.bool("isSubordinate") && it.int("babyId") in babies }
        if (links.isEmpty()) throw Refused("无权删除该家长")
        c.store.table("userBabies").removeAll(links)
        c.store.userView(c.store.find("users", c.int("userId"))!!)
    }

    // An invitation to follow a baby of mine, kept with a code that its link carries.
    route("GET", "user:users/share") { c ->
        val babyId = c.int("babyId")
        val baby = c.store.find("babies", babyId)?.takeIf { c.store.table("userBabies").any { it.int("userId") == c.me.int("id") && it.int("babyId") == babyId } }
                ?: throw Refused("您还没有添加宝宝，无法邀请")
        val mobile = c.q("passiveMobile")?.takeIf { Regex("1[3-9]\\d{9}").matches(it) } ?: throw Refused("请输入受邀请人的手机号码")
        val code = UUID.randomUUID().toString().take(8)
        c.store.insert("invitations", json("babyId" to babyId, "userId" to c.me.int("id"), "passiveMobile" to mobile,
                "parentIdentity" to c.q("parentIdentity"), "code" to code))
        json("url" to "${c.server.baseUrl}invite/$code", "title" to "邀请您一起关注${baby.str("name")}",
                "summary" to "${c.me.str("nickName")}邀请您加入${baby.str("name")}的家人", "temporaryInviteCode" to code)
    }

    route("GET", "customerService:customerServices") { c ->
        c.me
        c.page(c.store.table("customerServices").filter { row ->
            c.q("status")?.let { row.bool("status").toString() == it } ?: true &&
                    c.int("kindergartenId")?.let { row.int("kindergartenId") == it } ?: true
        })
    }

    // Open before login (registration links here too).
    route("POST", "kindergarten:enteringApply") { c ->
        val fields = listOf("name" to "请输入园区名称", "location" to "请输入园区地址", "kindergartenContactName" to "请输入园区联系人姓名",
                "kindergartenEnteringMobile" to "请输入园区联系电话", "contactName" to "请输入本人姓名", "contactMobile" to "请输入本人联系电话")
        fields.firstOrNull { c.body.str(it.first).isNullOrBlank() }?.let { throw Refused(it.second) }
        Page(listOf(c.store.insert("enteringApplies", json(*fields.map { it.first to c.body.str(it.first) }.toTypedArray()))))
    }
}
