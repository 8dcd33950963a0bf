/*
 * The README's start: the stub server on its default port (where the app's settings point), then
 * the app in its host from BBApplication and the manifest's launcher activity, following the
 * app's own navigation. A new user allows the permissions and reaches the login screen, logs in
 * there as the seed's parent and reaches the main screen; a second start, with that saved login,
 * shows the splash ad and goes to the main screen. Each screen shown is drawn to target/screens/.
 */
package host

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.view.passwordInputView.PasswordInputView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {

    private var shown = 0

    private fun show(activity: Activity, name: String) {
        val file = Host.screenshot(activity, "%02d-%s".format(++shown, name))
        println("screen: ${file.path} (${activity.javaClass.simpleName})")
    }

    @Test
    fun start() {
        val server = StubServer(8088).start()
        try {
            Host.reset()
            val splash = Host.launch()
            show(splash, "splash")
            Host.allowPermissions(splash)
            val login = Host.next(splash)
            show(login, "login")

            login.findViewById<EditText>(R.id.editAccount).setText("13800000001")
            login.findViewById<PasswordInputView>(R.id.editPass).passwordInputView.setText("abc12345")
            login.findViewById<TextView>(R.id.btnLogin).performClick()
            val main = Host.next(login)
            Host.waitFor("the selected baby") { main.findViewById<TextView>(R.id.btnHeadName).text.isNotEmpty() }
            show(main, "main")

            val again = Host.launch()
            Host.waitFor("the splash ad") { again.findViewById<TextView>(R.id.btnSkip).text.isNotEmpty() }
            show(again, "splash-ad")
            Host.pass(3000)
            val main2 = Host.next(again)
            Host.waitFor("the selected baby") { main2.findViewById<TextView>(R.id.btnHeadName).text.isNotEmpty() }
            show(main2, "main-saved-login")
        } finally {
            server.stop()
        }
    }
}
