package cn.evrilor.testing

import android.os.Looper
import cn.evrilor.data.DataInterface
import cn.evrilor.data.rx.account.AccountRepository
import io.reactivex.Single
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
                it.store.ossUrl = it.ossUrl
            }
        }
        const val PASSWORD = "abc12345"
    }

    @Before
    fun resetServer() {
        server.store.reset()
        DataInterface.context = RuntimeEnvironment.getApplication()
        AccountRepository.clearUseData()
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The outcome of a request, delivered as the app receives it. */
    fun <T> result(single: Single<T>?): Result<T> {
        var outcome: Result<T>? = null
        single!!.subscribe({ outcome = Result.success(it) }, { outcome = Result.failure(it) })
        waitFor("response") { outcome != null }
        return outcome!!
    }

    /** The last SMS code the stub server sent to the phone. */
    fun smsCode(phone: String) = server.store.table("smsCodes").last { it.str("receiveTarget") == phone }.str("code")!!
}
