/*
 * Walks the ten account jobs end to end. Each starts from a splash launch and goes through the
 * real screens to the state left in the stub server's store or in AccountRepository.
 * AccountScreens, in the same file, supplies the helpers: typing and tapping by view id, waiting
 * for a dialog or toast text, and multi-screen flows such as login, register, reset, settings and
 * logout. Flows that open a child screen for a result call Host.deliverResult on it before taking
 * the next screen from its parent. restart returns the app to a fresh-install state between the
 * parts of a test.
 */
package cn.evrilor.qianqianjiayuan.ui.account

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.support.design.widget.TabLayout
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.account.login.BindActivity
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.setting.SettingActivity
import cn.evrilor.testing.ServerTest
import cn.evrilor.view.passwordInputView.PasswordInputView
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.obj
import stubserver.str

/** The account jobs J1-J10, each from the app's start through its screens. */
class AccountJobsTest : AccountScreens() {

    @Test
    fun j1SplashChecksVersionAsksPermissionsAndShowsTheAd() {
        // This version makes the splash show the upgrade dialog. Declining it lets the splash go
        // on to permissions and login.
        server.store.settings.obj("lastVersion").addProperty("versionName", "1.1.0")
        val splash = Host.launch()
        waitDialog("版本过低，需要升级到最新版本")
        Host.clickDialogButton(BUTTON_NEGATIVE)
        Host.allowPermissions(splash)
        assertTrue(Host.next(splash) is LoginActivity)

        // With the lower version no dialog appears. Permissions are still granted from above, so
        // the ad is shown directly.
        server.store.settings.obj("lastVersion").addProperty("versionName", "1.0.0")
        val again = Host.launch()
        val skip = again.findViewById<TextView>(R.id.btnSkip)
        waitFor("the ad") { skip.isShown && skip.text.startsWith("跳过 ") }
        // The skip text is a three-character prefix followed by the seconds left. One second later
        // it must show one less; for example, 3 becomes 2.
        val left = skip.text.substring(3).toInt()
        Host.pass(1000)
        assertEquals("跳过 ${left - 1}", skip.text)
        skip.performClick()
        assertTrue(Host.next(again) is LoginActivity)
    }

    @Test
    fun j2PasswordLoginAsParentAndTeacher() {
        // Login shows a success toast. The header then fills in later, with the baby for a parent
        // and the class for a teacher.
        val parent = passwordLogin(openLogin(), "13800000001", PASSWORD)
        assertTrue(ShadowToast.showedToast("登录成功"))
        waitFor("the baby") { parent.findViewById<TextView>(R.id.btnHeadName).text == "小明" }

        restart()
        val teacher = passwordLogin(openLogin(), "13800000002", PASSWORD)
        waitFor("the class") { teacher.findViewById<TextView>(R.id.btnHeadName).text == "大一班" }
    }

    @Test
    fun j3SmsCodeLogin() {
        val login = openLogin()
        val page = smsPage(login)
        page.type(R.id.editAccount, "13800000002")
        page.tap(R.id.btnSendSms)
        waitToast("验证码已发送")
        // A wrong code is refused in a dialog, and the login screen stays so the real code from
        // the store can be tried next.
        page.type(R.id.editCode, "000000")
        page.tap(R.id.btnLogin)
        waitDialog("验证码错误")
        page.type(R.id.editCode, smsCode("13800000002"))
        page.tap(R.id.btnLogin)
        val main = Host.next(login) as MainActivity
        waitFor("the class") { main.findViewById<TextView>(R.id.btnHeadName).text == "大一班" }
    }

    @Test
    fun j4QqAndWechatLoginBindAPhoneFirstThenLogStraightIn() {
        var login = openLogin()
        // An account's first third-party login goes through the bind screen. Once it is bound, the
        // same button logs straight into the main screen, as the second half checks.
        val main = bindPhone(login, thirdLogin(login, R.id.ibtQQ) as BindActivity, "13800000001")
        waitFor("the baby") { main.findViewById<TextView>(R.id.btnHeadName).text == "小明" }
        restart()
        login = openLogin()
        assertTrue(bindPhone(login, thirdLogin(login, R.id.ibtWechat) as BindActivity, "13800000002").isLoggedInAs("teacher"))

        // restart leaves the server's store alone, so the bindings made above survive and both
        // buttons now skip the bind screen.
        restart()
        login = openLogin()
        assertTrue((thirdLogin(login, R.id.ibtQQ) as MainActivity).isLoggedInAs("parent"))
        restart()
        login = openLogin()
        assertTrue((thirdLogin(login, R.id.ibtWechat) as MainActivity).isLoggedInAs("teacher"))
    }

    @Test
    fun j5RegisterWithAndWithoutABabyNumberThenLogIn() {
        val login = openLogin()
        // Leaving baby-info through its left header button registers without a baby. The second
        // registration enters a known number, waits for the name lookup, and picks the first
        // parent role.
        register(login, "13900000401") { it.root.tap(R.id.base_head_left) }
        register(login, "13900000402") { info ->
            info.root.type(R.id.edtBabyId, "B0001")
            waitFor("the baby's name") { info.findViewById<TextView>(R.id.edtName).text == "小明" }
            info.root.tap(R.id.btnSelectParent)
            Host.clickDialogItem(0)
            info.root.tap(R.id.base_head_right)
        }
        // Both new users log in with the default password that register types.
        val main = passwordLogin(login, "13900000402", "pass1234")
        waitFor("the baby") { main.findViewById<TextView>(R.id.btnHeadName).text == "小明" }
        restart()
        // The user without a baby gets a user name of u followed by its phone number.
        assertTrue(passwordLogin(openLogin(), "13900000401", "pass1234").isLoggedInAs("u13900000401"))
    }

    @Test
    fun j6ResetAForgottenPasswordThenLogIn() {
        val login = openLogin()
        login.passwordPage().tap(R.id.tvForget)
        val forget = resetPassword(Host.next(login), "13800000001", "newpass1", "newpass1")
        waitToast("已重置")
        // The reset screen hands back to login through its result; only then is the new password
        // tried.
        Host.deliverResult(forget)
        assertTrue(passwordLogin(login, "13800000001", "newpass1").isLoggedInAs("parent"))
    }

    @Test
    fun j7ChangePasswordFromSettingsThenLogIn() {
        val main = startLoggedIn("13800000001")
        val settings = openSettings(main)
        val change = changePassword(settings, PASSWORD, "newpass1", "newpass1")
        waitToast("已修改")
        // The change screen returns to settings by result before logging out. The new password is
        // then checked at login.
        Host.deliverResult(change)
        val login = logout(main, settings)
        assertTrue(passwordLogin(login, "13800000001", "newpass1").isLoggedInAs("parent"))
    }

    @Test
    fun j8BindAndUnbindQqAndWechatFromSettings() {
        val settings = openSettings(startLoggedIn("13800000002"))
        settings.root.tap(R.id.btnThirdLogin)
        val binds = Host.next(settings)
        val qq = binds.findViewById<CheckBox>(R.id.chkQQ)
        val wx = binds.findViewById<CheckBox>(R.id.chkWeichat)
        // The bind list loads asynchronously, so the test waits for the loading view to hide
        // before reading the boxes. Both start unchecked for this account.
        waitFor("the bind list") { !binds.findViewById<View>(R.id.base_loading_view).isShown }
        assertFalse(qq.isChecked || wx.isChecked)

        // Checking a box asks for confirmation before binding. Unchecking needs no dialog, and
        // afterwards only the second platform's row remains in oauthBinds.
        qq.performClick(); Host.clickDialogButton(BUTTON_POSITIVE)
        waitToast("已绑定 QQ")
        wx.performClick(); Host.clickDialogButton(BUTTON_POSITIVE)
        waitToast("已绑定微信")
        waitFor("both bound") { qq.isChecked && wx.isChecked }

        qq.performClick()
        waitToast("已解除绑定")
        waitFor("QQ unbound") { !qq.isChecked }
        assertTrue(wx.isChecked)
        assertEquals(listOf("wx"), server.store.table("oauthBinds").map { it.get("platform").asString })
    }

    @Test
    fun j9LogOutAndRejectedToken() {
        val main = startLoggedIn("13800000001")
        val login = logout(main, openSettings(main))
        assertTrue(login is LoginActivity)
        // Logging out clears both the saved account and the IM login info.
        assertFalse(AccountRepository.isLogin())
        assertNull(EsImHelper.getLoginInfo())

        restart()
        val again = startLoggedIn("13800000001")
        server.store.reset() // the server forgets its tokens
        // Any authorised request now fails. Opening the Me tab makes one, so the app drops the
        // login, opens login, and shows the same message as both a toast and a dialog.
        again.root.tap(R.id.mainTabUserCenter)
        val relogin = Host.next(again)
        assertEquals("当前用户授权已失效，请重新登录", Host.lastToast())
        assertTrue(relogin is LoginActivity)
        assertEquals("当前用户授权已失效，请重新登录", dialogText())
        assertFalse(AccountRepository.isLogin())
    }

    @Test
    fun j10AgreementAndAboutPagesShowTheServersContent() {
        val login = openLogin()
        login.passwordPage().tap(R.id.tvRegister)
        val register = Host.next(login)
        register.root.tap(R.id.btnAgreement)
        // The register screen and the SMS page each load a different agreement from the server
        // into the WebView.
        assertProtocol(Host.next(register), "用户服务协议", "注册即表示您同意本协议")
        smsPage(login).tap(R.id.btnAgreement)
        assertProtocol(Host.next(login), "用户注册协议", "使用验证码登录即表示您同意本协议")

        restart()
        val settings = openSettings(startLoggedIn("13800000001"))
        settings.root.tap(R.id.btnAboutUs)
        val about = Host.next(settings)
        assertProtocol(about, "关于我们", "家园连接幼儿园、老师与家长")
        Host.back(about)
        // With the about-us protocol removed from the store, the page only has to end its loading.
        server.store.table("protocols").removeIf { it.str("position") == "about_us" }
        settings.root.tap(R.id.btnAboutUs)
        val empty = Host.next(settings)
        waitFor("the loading to end") { !empty.findViewById<View>(R.id.base_loading_view).isShown }
    }

    /**
     * Waits for the title that comes with the server's protocol, then checks the text handed to
     * loadDataWithBaseURL.
     */
    private fun assertProtocol(page: Activity, title: String, text: String) {
        waitFor("the title") { page.findViewById<TextView>(R.id.base_head_title).text == title }
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains(text))
    }
}

/** The user's hands and eyes on the account screens (AccountJobsTest, AccountChecksTest). */
abstract class AccountScreens : ServerTest() {

    /**
     * The decor view lets the View helpers search the whole window, fragment views included.
     */
    val Activity.root: View get() = window.decorView

    /** Types into a text field (or a password field) of the view. */
    fun View.type(id: Int, text: String) {
        // A PasswordInputView wraps its own text field, so the text goes there. Any other id must
        // be a TextView, or the cast fails.
        val field = findViewById<View>(id)
        (if (field is PasswordInputView) field.passwordInputView else field as TextView).setText(text)
    }

    /**
     * Tapping a disabled view fails the test instead of clicking silently. Host.idle afterwards
     * lets the click's work run before the next step.
     */
    fun View.tap(id: Int) {
        val view = findViewById<View>(id)
        check(view.isEnabled) { "$view is disabled" }
        view.performClick()
        Host.idle()
    }

    /**
     * Null when no dialog has been shown or the latest one has no standard message view.
     */
    fun dialogText(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun waitDialog(text: String) = Host.waitFor("the dialog \"$text\"") { dialogText() == text }

    /**
     * Turns the wait's IllegalStateException into an assertion failure that names the toast that
     * did show.
     */
    fun waitToast(text: String) = try {
        Host.waitFor { Host.lastToast() == text }
    } catch (e: IllegalStateException) {
        throw AssertionError("no toast \"$text\"; the last one: ${Host.lastToast()}")
    }

    /** A fresh start: the splash, the permissions allowed, the login screen. */
    fun openLogin(): LoginActivity {
        val splash = Host.launch()
        Host.allowPermissions(splash)
        return Host.next(splash) as LoginActivity
    }

    /** As after installing the app anew: no activities, no saved login, no permissions. */
    fun restart() {
        Host.closeAll()
        // Only the app's saved login is cleared; the stub server's data is kept, so earlier
        // bindings and registrations remain.
        AccountRepository.clearUseData()
        val app = RuntimeEnvironment.getApplication()
        // Denies every permission the package requests, so the next splash asks for them again.
        shadowOf(app).denyPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
    }

    /**
     * The password page is the view of the login fragment; !! fails if that fragment has no view
     * yet.
     */
    fun LoginActivity.passwordPage() = loginByPasswordFragment.view!!

    fun smsPage(login: LoginActivity): View {
        // The SMS page is the second tab. Selecting it and idling lets its fragment create its
        // view.
        login.findViewById<TabLayout>(R.id.tabHead).getTabAt(1)!!.select()
        Host.idle()
        return login.loginBySmsFragment.view!!
    }

    fun passwordLogin(login: LoginActivity, account: String, password: String): MainActivity {
        val page = login.passwordPage()
        page.type(R.id.editAccount, account)
        page.type(R.id.editPass, password)
        page.tap(R.id.btnLogin)
        return Host.next(login) as MainActivity
    }

    /**
     * Also requires that the main screen has not been finished.
     */
    fun MainActivity.isLoggedInAs(userName: String) = AccountRepository.getUser().userName == userName && !isFinishing

    /** Taps QQ or WeChat on the login screen and authorises: the screen that follows. */
    fun thirdLogin(login: LoginActivity, button: Int): Activity {
        login.passwordPage().tap(button)
        Host.clickDialogButton(BUTTON_POSITIVE)
        return Host.next(login)
    }

    /** Binds the phone with an SMS code; the login screen opens the main screen. */
    fun bindPhone(login: LoginActivity, bind: BindActivity, phone: String): MainActivity {
        bind.root.type(R.id.editAccount, phone)
        bind.root.tap(R.id.btnSendSms)
        waitToast("验证码已发送")
        bind.root.type(R.id.editCode, smsCode(phone))
        bind.root.tap(R.id.btnLogin)
        // The bind screen finishes on success. Delivering its result lets the login screen move on
        // to the main screen.
        Host.waitFor("the binding") { bind.isFinishing }
        Host.deliverResult(bind)
        return Host.next(login) as MainActivity
    }

    /** Register: phone, SMS code and password "pass1234", then `finish` on the baby-info screen. */
    fun register(login: LoginActivity, phone: String, password: String = "pass1234", finish: (Activity) -> Unit) {
        login.passwordPage().tap(R.id.tvRegister)
        val register = Host.next(login)
        register.root.type(R.id.editAccount, phone)
        register.root.tap(R.id.btnSendSms)
        waitToast("验证码已发送")
        register.root.type(R.id.editCode, smsCode(phone))
        register.root.type(R.id.editPassword, password)
        register.root.tap(R.id.btnSubmit)
        // The baby-info screen follows submission. finish decides how that screen is left, and the
        // success toast is awaited after it.
        val info = Host.next(register)
        finish(info)
        waitToast("注册成功")
        // Results are delivered innermost first, baby-info then register, leaving the login screen
        // on top for the caller.
        Host.deliverResult(info)
        Host.deliverResult(register)
    }

    /** Fills the forgotten-password screen, with a code sent to the phone, and confirms. */
    fun resetPassword(forget: Activity, phone: String, password: String, again: String): Activity {
        forget.root.type(R.id.edtPhone, phone)
        forget.root.tap(R.id.btnSendSms)
        waitToast("验证码已发送")
        forget.root.type(R.id.edtCode, smsCode(phone))
        forget.root.type(R.id.newPassword, password)
        forget.root.type(R.id.newAgainPassword, again)
        forget.root.tap(R.id.base_head_right)
        return forget
    }

    /** The Me tab's settings button (the parent's or the staff's). */
    fun openSettings(main: MainActivity): SettingActivity {
        main.root.tap(R.id.mainTabUserCenter)
        // Parents and staff get different Me layouts, each with its own settings button, so the
        // helper waits until either layout shows.
        Host.waitFor("the Me tab") { main.findViewById<View>(R.id.csUser).isShown || main.findViewById<View>(R.id.csTeacher).isShown }
        main.root.tap(if (main.findViewById<View>(R.id.csUser).isShown) R.id.ibtSetting else R.id.btnTeacherSetting)
        return Host.next(main) as SettingActivity
    }

    /**
     * Returns the change screen without waiting, so callers wait for the resulting toast
     * themselves.
     */
    fun changePassword(settings: SettingActivity, old: String, new: String, again: String): Activity {
        settings.root.tap(R.id.btnChangePassword)
        val change = Host.next(settings)
        change.root.type(R.id.oldPassword, old)
        change.root.type(R.id.newPassword, new)
        change.root.type(R.id.newAgainPassword, again)
        change.root.tap(R.id.base_head_right)
        return change
    }

    /** Settings' log out, confirmed: the screen the main screen opens. */
    fun logout(main: MainActivity, settings: SettingActivity): LoginActivity {
        settings.root.tap(R.id.btnLogout)
        Host.clickDialogButton(BUTTON_POSITIVE)
        // Settings returns by result, and the main screen then opens the login screen.
        Host.deliverResult(settings)
        return Host.next(main) as LoginActivity
    }
}
