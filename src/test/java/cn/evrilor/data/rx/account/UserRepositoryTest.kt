/*
 * Tests UserRepository against the server from ServerTest: password login, SMS-code login,
 * registration, and what a rejected token does. Each call goes through result, whose value offers
 * getOrThrow, exceptionOrNull, isSuccess and isFailure. The tests check both the value returned
 * and the state left in AccountRepository.
 */
package cn.evrilor.data.rx.account

import cn.evrilor.base.util.MD5Util
import cn.evrilor.data.event.TokenFailEvent
import cn.evrilor.testing.ServerTest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class UserRepositoryTest : ServerTest() {

    @Test
    fun passwordLoginSavesTokenAndUser() {
        // The password is sent MD5-hashed.
        val user = result(UserRepository.login("parent", MD5Util.md5(PASSWORD))).getOrThrow().data
        assertEquals("parent", user.userName)
        assertEquals("parent", AccountRepository.getUser().userName)
        assertTrue(AccountRepository.isLogin())
    }

    @Test
    fun wrongPasswordIsRefusedWithHttp400() {
        val error = result(UserRepository.login("parent", MD5Util.md5("wrong1"))).exceptionOrNull()
        // The cast fails the test if the error is not an HttpException, which includes a null
        // error.
        assertEquals(400, (error as HttpException).code())
        assertFalse(AccountRepository.isLogin())
    }

    @Test
    fun smsCodeLogin() {
        result(UserRepository.sendSMSCode("+86", "13800000002")).getOrThrow()
        // The code that was sent is read back through smsCode and then used in place of a
        // password.
        val code = smsCode("13800000002")
        val user = result(UserRepository.login("13800000002", code)).getOrThrow().data
        assertEquals("TEACHER", user.profileType)
        // a code is good for one login only
        AccountRepository.clearUseData()
        assertTrue(result(UserRepository.login("13800000002", code)).isFailure)
    }

    @Test
    fun registerThenLogIn() {
        val phone = "13900000009"
        // The number must not be registered at the start, so data is null.
        assertNull(result(UserRepository.getUserByPhone("+86", phone)).getOrThrow().data)
        val sent = result(UserRepository.sendSMSCode("+86", phone)).getOrThrow().data
        // The sent object carries the real code into checkCode and into Register.
        sent.code = smsCode(phone)
        assertTrue(result(UserRepository.checkCode(phone, sent.code!!)).isSuccess)
        val register = Register(null, UserApiPost("+86", phone, "pass1234"), sent)
        result(UserRepository.register(register)).getOrThrow()

        val found = result(UserRepository.getUserByPhone("+86", phone)).getOrThrow().data
        // Logs in with the userName that the server assigned, found by phone.
        val user = result(UserRepository.login(found.userName!!, MD5Util.md5("pass1234"))).getOrThrow().data
        assertEquals(phone, user.mobile)
    }

    @Test
    fun rejectedTokenClearsTheAccountAndPostsTokenFail() {
        result(UserRepository.login("parent", MD5Util.md5(PASSWORD))).getOrThrow()
        // Replaces the saved token with one the server rejects, so the next call returns 401.
        AccountRepository.saveToken("not-a-token")
        val events = ArrayList<Any>()
        // An anonymous subscriber collects TokenFailEvent posts; it is unregistered in finally so
        // it does not outlive the test.
        val subscriber = object {
            @Subscribe
            fun on(event: TokenFailEvent) { events.add(event) }
        }
        EventBus.getDefault().register(subscriber)
        try {
            val error = result(UserRepository.currentUser()).exceptionOrNull()
            assertEquals(401, (error as HttpException).code())
            assertFalse(AccountRepository.isLogin())
            // Exactly one TokenFailEvent must be posted for the single failing call.
            assertEquals(1, events.size)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }
}
