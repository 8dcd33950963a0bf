/*
 * Serves the app's account routes from the in-memory Store: phone lookup, SMS codes, registration,
 * password reset and change, token issue, the current user, and QQ/WeChat login, bind, unbind and
 * bind list. Users, codes, binds and baby links are JsonObjects in Store tables and are changed in
 * place. POST sms:codes creates a code, sms:codes/check only tests it, and takeSmsCode uses it up
 * if it is under ten minutes old when a user registers, resets a password or binds. A third-party
 * login hands back a loginCert holding a fresh weakPassword. oauth:token accepts the stored
 * password, that weakPassword or an unexpired SMS code, and then drops the weakPassword, so it
 * works only once. User replies pass through userView, which leaves out both passwords.
 */
package stubserver

import com.google.gson.JsonObject
import java.util.UUID

/** A user as the app sees it: no password, with avatarFull and the kindergarten. */
fun Store.userView(user: JsonObject): JsonObject = user.copyWithout("password", "weakPassword").apply {
    addProperty("avatarFull", full(user.str("avatar")))
    find("kindergartens", user.int("kindergartenId"))?.let { add("kindergarten", it) }
}

fun Store.userByMobile(mobile: String?) = table("users").firstOrNull { it.str("mobile") == mobile }

/** Takes a code sent to the phone in the last 10 minutes: true when it was there (it is used up). */
fun Store.takeSmsCode(phone: String?, code: String?): Boolean {
    val sent = table("smsCodes").firstOrNull {
        it.str("receiveTarget") == phone && it.str("code") == code &&
                System.currentTimeMillis() - (it.get("createTime").asLong) < 10 * 60 * 1000
    } ?: return false
    table("smsCodes").remove(sent)
    return true
}

fun Store.hasSmsCode(phone: String?, code: String?) =
        table("smsCodes").any { it.str("receiveTarget") == phone && it.str("code") == code }

/** Credentials for the password grant after a third-party login: a fresh weak password. */
private fun Store.loginCert(user: JsonObject): JsonObject {
    val weak = UUID.randomUUID().toString()
    user.addProperty("weakPassword", weak)
    return json("id" to user.int("id"), "mobile" to user.str("mobile"), "userName" to user.str("userName"), "weakPassword" to weak)
}

/** A new parent account for a phone, its password an MD5 hash. */
private fun Store.newUser(mobile: String, password: String?): JsonObject = insert("users", json(
        "userName" to "u$mobile", "password" to password, "mobile" to mobile, "nickName" to "用户${mobile.takeLast(4)}",
        "profileType" to "PARENT", "status" to true, "isDriver" to false))

fun StubServer.accountRoutes() {
    route("GET", "user:users/findByPhone") { c -> c.store.userByMobile(c.q("phone"))?.let { c.store.userView(it) } }

    route("POST", "sms:codes") { c ->
        val phone = c.body.str("receiveTarget") ?: throw Refused("请输入手机号码")
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        val sent = c.store.insert("smsCodes", json("itac" to c.body.str("itac"), "receiveTarget" to phone, "code" to code))
        // The code is only printed to the server console and no SMS is sent, so whoever tests the
        // app reads the code from there.
        println("[stub server] SMS code for $phone: $code")
        json("id" to sent.int("id"), "itac" to sent.str("itac"), "receiveTarget" to phone)
    }

    route("GET", "sms:codes/check") { c ->
        if (!c.store.hasSmsCode(c.q("phone"), c.q("code"))) throw Refused("验证码错误")
        null
    }

    route("POST", "user:users/register") { c ->
        val post = c.body.obj("userApiPost")
        val mobile = post.str("mobile") ?: throw Refused("请输入手机号码")
        if (c.store.userByMobile(mobile) != null) throw Refused("该手机号码已注册")
        val babyNo = post.obj("baby").str("babyNo")
        val baby = babyNo?.let { no -> c.store.table("babies").firstOrNull { it.str("babyNo") == no } ?: throw Refused("宝宝编号不存在") }
        if (!c.store.takeSmsCode(mobile, c.body.obj("userVerifyCodeApi").str("code"))) throw Refused("验证码错误")
        val user = c.store.newUser(mobile, post.str("password"))
        if (baby != null) c.store.linkBaby(user, baby, post.obj("baby").str("parentIdentity"))
        c.store.userView(user)
    }

    route("PATCH", "user:users/resetPassword") { c ->
        val account = c.body.obj("userAccountApi")
        val user = c.store.userByMobile(account.str("mobile")) ?: throw Refused("该手机号码未注册")
        if (!c.store.takeSmsCode(account.str("mobile"), c.body.obj("userVerifyCodeApi").str("code"))) throw Refused("验证码错误")
        user.addProperty("password", account.str("password"))
        c.store.userView(user)
    }

    route("PATCH", "user:users/changePassword") { c ->
        if (c.me.str("password") != c.body.str("oldPassword")) throw Refused("原密码错误")
        c.me.addProperty("password", c.body.str("password"))
        c.store.userView(c.me)
    }

    route("POST", "oauth:token") { c ->
        if (c.form["grant_type"] != "password") throw HttpError(400, "unsupported_grant_type")
        val name = c.form["username"]
        val password = c.form["password"]
        val user = c.store.table("users").firstOrNull { it.str("userName") == name || it.str("mobile") == name }
                ?: throw HttpError(400, "用户名或密码错误")
        if (!user.bool("status")) throw HttpError(400, "账号被禁用")
        val weak = user.str("weakPassword")
        if (password != user.str("password") && (weak == null || password != weak) && !c.store.takeSmsCode(user.str("mobile"), password))
            throw HttpError(400, "用户名或密码错误")
        user.remove("weakPassword")
        Raw(json("access_token" to c.store.issueToken(user.int("id")!!), "token_type" to "bearer",
                "refresh_token" to UUID.randomUUID().toString(), "expires_in" to 43200, "scope" to "all"))
    }

    route("GET", "user:users/current") { c -> c.store.userView(c.me) }

    route("PATCH", "user:users/current") { c ->
        for (field in listOf("age", "avatar", "birthday", "gender", "intro", "location", "nickName", "realName")) {
            c.body.get(field)?.takeIf { !it.isJsonNull }?.let { c.me.add(field, it) }
        }
        c.store.userView(c.me)
    }

    for ((platform, name) in listOf("qq" to "QQ", "wx" to "微信")) {
        fun binds(c: Call) = c.store.table("oauthBinds").filter { it.str("platform") == platform }
        fun bound(c: Call, openId: String?) = binds(c).firstOrNull { it.str("unionId") == openId }

        route("POST", "user:oauth/${platform}Login") { c ->
            val bind = bound(c, c.body.obj("oauthToken").str("openId"))
            val user = bind?.let { c.store.find("users", it.int("userId")) }
            if (user == null) json("registeredUserFlag" to false, "loginCert" to null)
            else json("registeredUserFlag" to true, "loginCert" to c.store.loginCert(user))
        }

        route("POST", "user:oauth/${platform}Bind") { c ->
            val openId = c.body.obj("oauthToken").str("openId") ?: throw Refused("授权失败")
            val post = c.body.obj("userRegister").obj("userApiPost")
            val mobile = post.str("mobile") ?: throw Refused("请输入手机号码")
            if (bound(c, openId) != null) throw Refused("该${name}已绑定其他账号")
            if (!c.store.takeSmsCode(mobile, c.body.obj("userRegister").obj("userVerifyCodeApi").str("code"))) throw Refused("验证码错误")
            val user = c.store.userByMobile(mobile) ?: c.store.newUser(mobile, post.str("password"))
            c.store.insert("oauthBinds", json("userId" to user.int("id"), "platform" to platform, "unionId" to openId))
            json("registeredUserFlag" to true, "loginCert" to c.store.loginCert(user))
        }

        route("POST", "user:oauth/$platform") { c ->
            val openId = c.body.obj("oauthToken").str("openId") ?: throw Refused("授权失败")
            val me = c.me
            if (bound(c, openId) != null) throw Refused("该${name}已绑定其他账号")
            c.store.insert("oauthBinds", json("userId" to me.int("id"), "platform" to platform, "unionId" to openId))
            json("registeredUserFlag" to true, "loginCert" to null)
        }

        route("DELETE", "user:oauth/$platform/{id}") { c ->
            val me = c.me
            val bind = binds(c).firstOrNull { it.int("id") == c.params["id"]?.toIntOrNull() && it.int("userId") == me.int("id") }
                    ?: throw Refused("未找到该绑定")
            c.store.table("oauthBinds").remove(bind)
            json("registeredUserFlag" to true, "loginCert" to null)
        }
    }

    route("GET", "user:oauth/bindList") { c ->
        val mine = c.store.table("oauthBinds").filter { it.int("userId") == c.me.int("id") }
        fun models(platform: String) = mine.filter { it.str("platform") == platform }.map { it.copyWithout("platform") }
        json("qqOauthModelList" to models("qq"), "wxOauthModelList" to models("wx"))
    }
}

/** Links a baby to a user with the user's identity (FATHER, MOTHER, ...); later parents are subordinate. */
fun Store.linkBaby(user: JsonObject, baby: JsonObject, identity: String?): JsonObject {
    val links = table("userBabies")
    links.firstOrNull { it.int("userId") == user.int("id") && it.int("babyId") == baby.int("id") }?.let { return it }
    val subordinate = links.any { it.int("babyId") == baby.int("id") }
    return insert("userBabies", json("userId" to user.int("id"), "babyId" to baby.int("id"),
            "parentIdentity" to identity, "isSubordinate" to subordinate, "invitationStatus" to true))
}
