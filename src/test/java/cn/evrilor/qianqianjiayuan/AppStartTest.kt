/*
 * Drives the app from a cold launch. A new user gets from the splash screen to login once
 * permissions are allowed. A signed-in account lands on the main screen with three pager pages and
 * a header that names the selected baby.
 */
package cn.evrilor.qianqianjiayuan

import android.support.v4.view.ViewPager
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.ui.SplashActivity
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : ServerTest() {

    @Test
    fun newUserGoesFromSplashToLogin() {
        val splash = Host.launch()
        assertTrue(splash is SplashActivity)
        Host.allowPermissions(splash)
        assertTrue(Host.next(splash) is LoginActivity)
    }

    @Test
    fun loggedInParentReachesMainWithThreeTabs() {
        val main = startLoggedIn("13800000001")
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // The header text fills in after the main screen opens, so the test polls it instead of
        // asserting at once.
        waitFor("the selected baby") { main.findViewById<TextView>(R.id.btnHeadName).text == "小明" }
    }
}
