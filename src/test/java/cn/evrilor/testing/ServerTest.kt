package cn.evrilor.testing

import cn.evrilor.base.util.MD5Util
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import host.Host
import io.reactivex.Single
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.str

/**
 * Runs against the stub server, started once in this process and reset to its seed before each
 * test; the app's settings point at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    companion object {
        val server: StubServer by lazy {
            StubServer().start().also {
                System.setProperty("api_base_url", it.baseUrl)
                System.setProperty("oss_base_url", it.ossUrl)
            }
        }
        const val PASSWORD = "abc12345"
    }

    @Before
    fun resetServer() {
        server.store.reset()
        server.failNext.clear()
        Host.reset()
        AccountRepository.clearUseData()
    }

    @After
    fun closeApp() = Host.closeAll()

    fun waitFor(what: String = "condition", condition: () -> Boolean) = Host.waitFor(what, condition)

    /** Signs in as the user with this phone, as the login screen does, and starts the app. */
    fun startLoggedIn(phone: String): MainActivity {
        val user = result(UserRepository.getUserByPhone("+86", phone)).getOrThrow().data
        result(UserRepository.login(user.userName!!, MD5Util.md5(PASSWORD))).getOrThrow()
        val splash = Host.launch()
        Host.allowPermissions(splash)
        return Host.next(splash) as MainActivity
    }

    /** The outcome of a request, delivered as the app receives it. */
    fun <T> result(single: Single<T>?): Result<T> {
        var outcome: Result<T>? = null
        single!!.subscribe({ outcome = Result.success(it) }, { outcome = Result.failure(it) })
        waitFor("response") { outcome != null }
        return outcome!!
    }

    /** The screen's next page fails once at the server (`path` as in failNext); then it asks for a next page again. */
    fun loadNextAfterAFailure(path: String, loadNext: () -> Unit, isLoading: () -> Boolean) {
        server.failNext[path] = 500
        loadNext()
        waitFor("the failed page") { !isLoading() }
        loadNext()
        waitFor("the next page") { !isLoading() }
    }

    /** The last SMS code the stub server sent to the phone. */
    fun smsCode(phone: String) = server.store.table("smsCodes").last { it.str("receiveTarget") == phone }.str("code")!!
}
