/*
 * Exercises the refusals of the account screens rather than their successful paths. These cover
 * the splash's permission and forced-upgrade handling, input checks and server errors on password,
 * SMS and third-party login, and the register, reset and change-password forms. Each test drives
 * the real screens through the AccountScreens helpers against the stub server. It uses
 * server.store to set up a refusal, such as a disabled user or a raised version, and
 * server.failNext to make one named request fail. Most tests end by checking that the store was
 * left untouched: no new user, no binding, or an unchanged password hash.
 */
package cn.evrilor.qianqianjiayuan.ui.account

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.evrilor.base.util.MD5Util
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.account.login.BindActivity
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity
import cn.evrilor.qianqianjiayuan.ui.account.register.RegisterBabyInfoActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubserver.obj
import stubserver.str
import stubserver.userByMobile

/** The checks, refusals and messages the account jobs rest on. */
class AccountChecksTest : AccountScreens() {

    /** The user denies what the splash asks for; for good unless [askAgain]. */
    private fun deny(splash: Activity, askAgain: Boolean) {
        // The splash asks for permissions asynchronously, so the test waits until Robolectric has
        // recorded the request before answering it.
        waitFor("the permission request") { shadowOf(splash).lastRequestedPermission != null }
        val request = shadowOf(splash).lastRequestedPermission
        // The rationale flag is what separates a denial that may be asked again from a permanent
        // one. With true the splash stays and shows a toast; with false it moves on, as the test
        // checks.
        request.requestedPermissions.forEach { shadowOf(splash.packageManager).setShouldShowRequestPermissionRationale(it, askAgain) }
        // the system ends the pending request, then hands over the answer
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Host.idle()
    }

    @Test
    fun splashAsksAgainForDeniedPermissionsGoesOnWhenDeniedForGoodAndAForcedUpgradeCannotBeSkipped() {
        val first = Host.launch()
        // First denial is one that may be asked again: the splash shows its toast and starts
        // nothing.
        deny(first, askAgain = true)
        assertEquals("需要授权权限才能使用", Host.lastToast())
        assertFalse(Host.hasStarted(first))
        // Denying permanently lets the splash continue to login anyway.
        deny(first, askAgain = false)
        assertTrue(Host.next(first) is LoginActivity)

        // restart closes activities, clears the saved login and revokes permissions, so the next
        // launch asks again.
        restart()
        // Setting a newer latest version with forceFlag set must give an upgrade dialog that
        // cannot be cancelled and has no negative button.
        server.store.settings.obj("lastVersion").apply { addProperty("versionName", "2.0"); addProperty("forceFlag", true) }
        val splash = Host.launch()
        waitDialog("版本过低，需要升级到最新版本")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.getButton(BUTTON_NEGATIVE).isShown)
        Host.clickDialogButton(BUTTON_POSITIVE)
        // Confirming starts the store page for this package and finishes the splash, so the app
        // cannot be used past the prompt.
        assertEquals("market://details?id=${splash.packageName}", shadowOf(splash).nextStartedActivity.dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashGoesOnWithTheConfigurationItHasWhenItsRequestFails() {
        openLogin()
        Host.closeAll()
        // Only the next configuration request fails, with status 500. The earlier openLogin gives
        // the app a completed first run, so the splash still shows its ad and reaches login.
        server.failNext["sys:setting/configuration"] = 500
        val again = Host.launch()
        val skip = again.findViewById<TextView>(R.id.btnSkip)
        waitFor("the ad") { skip.isShown }
        skip.performClick()
        assertTrue(Host.next(again) is LoginActivity)
    }

    @Test
    fun passwordLoginChecksAndRefusals() {
        val page = openLogin().passwordPage()
        // Each attempt retypes both fields, so a value from one check never carries over into the
        // next.
        fun attempt(account: String, password: String) {
            page.type(R.id.editAccount, account); page.type(R.id.editPass, password); page.tap(R.id.btnLogin)
        }
        // Local checks answer at once with a toast: empty account, then empty password, then a
        // length outside 6-20 (five characters here). Server refusals come back as dialogs and
        // must be waited for.
        attempt("", PASSWORD); assertEquals("请输入用户账号", Host.lastToast())
        attempt("13800000001", ""); assertEquals("请输入密码", Host.lastToast())
        attempt("13800000001", "abc12"); assertEquals("密码为6-20位", Host.lastToast())
        attempt("13800000001", "wrong123"); waitDialog("账号密码错误")
        attempt("13900000400", PASSWORD); waitDialog("该手机号码未注册")
        // Disabling just this stored user makes its login a refusal without affecting the other
        // accounts.
        server.store.userByMobile("13800000004")!!.addProperty("status", false)
        attempt("13800000004", PASSWORD); waitDialog("账号被禁用")
        // failNext fails only the next token request, and its HTTP status text is shown as the
        // dialog message.
        server.failNext["oauth:token"] = 500
        attempt("13800000001", PASSWORD); waitDialog("HTTP 500 Internal Server Error")
    }

    @Test
    fun smsLoginChecksAndRefusals() {
        val page = smsPage(openLogin())
        // Ten digits fail the local length check before any request is sent.
        page.type(R.id.editAccount, "1380000000"); page.tap(R.id.btnSendSms)
        assertEquals("请输入 11 位手机号码", Host.lastToast())
        page.type(R.id.editAccount, "13900000400"); page.tap(R.id.btnSendSms)
        waitDialog("该手机号码未注册")
        // The account field now holds a registered number but the code field is still empty.
        page.type(R.id.editAccount, "13800000001"); page.tap(R.id.btnLogin)
        assertEquals("请输入验证码", Host.lastToast())
        server.failNext["oauth:token"] = 500
        page.type(R.id.editCode, "123456"); page.tap(R.id.btnLogin)
        waitDialog("HTTP 500 Internal Server Error")
        // No code send succeeded in this test, so no SMS code is stored.
        assertTrue(server.store.table("smsCodes").isEmpty())
    }

    @Test
    fun thirdLoginCancelAndBindChecks() {
        val login = openLogin()
        login.passwordPage().tap(R.id.ibtQQ)
        // Declining the authorisation dialog gives the cancel toast and keeps the login screen.
        Host.clickDialogButton(BUTTON_NEGATIVE)
        assertEquals("取消授权", Host.lastToast())
        // An account with no binding is sent to the bind screen, whose short-number message
        // differs from the SMS page's only by spacing.
        val bind = thirdLogin(login, R.id.ibtWechat) as BindActivity
        bind.root.type(R.id.editAccount, "1390000040"); bind.root.tap(R.id.btnSendSms)
        assertEquals("请输入11位手机号码", Host.lastToast())
        // Unlike the login page, the bind screen sends a code to an unregistered number.
        bind.root.type(R.id.editAccount, "13900000400"); bind.root.tap(R.id.btnSendSms)
        waitToast("验证码已发送")
        bind.root.tap(R.id.btnLogin); assertEquals("请输入验证码", Host.lastToast())
        // A wrong code keeps the bind screen open and writes no oauthBinds row.
        bind.root.type(R.id.editCode, "000000"); bind.root.tap(R.id.btnLogin)
        waitToast("验证码错误")
        assertFalse(bind.isFinishing)
        assertTrue(server.store.table("oauthBinds").isEmpty())
    }

    @Test
    fun registerChecksAndRefusals() {
        val login = openLogin()
        login.passwordPage().tap(R.id.tvRegister)
        val screen = Host.next(login)
        val register = screen.root
        // A number already in the store is refused before any code is sent.
        register.type(R.id.editAccount, "13800000001"); register.tap(R.id.btnSendSms)
        waitDialog("该手机号码已注册")
        register.type(R.id.editAccount, "13900000400"); register.type(R.id.editCode, "123456")
        // Password rules are checked before the code: all digits first, then a length outside 6-16
        // (five characters). Only a valid password reaches the check that a code was requested.
        register.type(R.id.editPassword, "12345678"); register.tap(R.id.btnSubmit)
        assertEquals("密码不能纯数字", Host.lastToast())
        register.type(R.id.editPassword, "pass1"); register.tap(R.id.btnSubmit)
        assertEquals("请输入 6-16 位密码", Host.lastToast())
        register.type(R.id.editPassword, "pass1234"); register.tap(R.id.btnSubmit)
        assertEquals("请先获取验证码", Host.lastToast())
        register.tap(R.id.btnSendSms); waitToast("验证码已发送")
        register.type(R.id.editCode, "000000"); register.tap(R.id.btnSubmit)
        waitToast("验证码错误")
        // The stored code passes, and the baby-info screen follows.
        register.type(R.id.editCode, smsCode("13900000400")); register.tap(R.id.btnSubmit)

        val info = Host.next(screen) as RegisterBabyInfoActivity
        // The baby-info form checks the number, then the parent choice, then whether the number
        // exists. With an unknown number registration does not complete, so no user exists for
        // this phone.
        info.root.tap(R.id.base_head_right); assertEquals("请输入宝宝编号", Host.lastToast())
        info.root.type(R.id.edtBabyId, "B9999"); info.root.tap(R.id.base_head_right)
        assertEquals("请选择家长信息", Host.lastToast())
        info.root.tap(R.id.btnSelectParent); Host.clickDialogItem(0)
        info.root.tap(R.id.base_head_right); assertEquals("宝宝编号不对", Host.lastToast())
        assertNull(server.store.userByMobile("13900000400"))
    }

    @Test
    fun resetPasswordChecksAndRefusals() {
        val login = openLogin()
        login.passwordPage().tap(R.id.tvForget)
        val forget = Host.next(login)
        forget.root.type(R.id.edtPhone, "13900000400"); forget.root.tap(R.id.btnSendSms)
        waitDialog("该手机号码未注册")
        // Everything is filled with a valid code, but the two passwords differ, so the screen
        // refuses locally.
        resetPassword(forget, "13800000001", "newpass1", "newpass2")
        assertEquals("两次密码不一致", Host.lastToast())
        // With the passwords matching, a wrong code is refused by the server, and the stored MD5
        // hash still matches the original password.
        forget.root.type(R.id.newAgainPassword, "newpass1"); forget.root.type(R.id.edtCode, "000000")
        forget.root.tap(R.id.base_head_right)
        waitToast("验证码错误")
        assertEquals(MD5Util.md5(PASSWORD), server.store.userByMobile("13800000001")!!.str("password"))
    }

    @Test
    fun changePasswordChecksAndRefusals() {
        val settings = openSettings(startLoggedIn("13800000002"))
        // The wrong old password is refused by the server, after a round trip.
        val change = changePassword(settings, "wrong123", "newpass1", "newpass1")
        waitToast("原密码错误")
        // Local checks on the new password follow: all digits first, then a mismatch with the
        // repeat field. The screen stays open and the hash is unchanged.
        change.root.type(R.id.newPassword, "12345678"); change.root.tap(R.id.base_head_right)
        assertEquals("密码不能纯数字", Host.lastToast())
        change.root.type(R.id.newPassword, "newpass2"); change.root.tap(R.id.base_head_right)
        assertEquals("新密码不一致", Host.lastToast())
        assertFalse(change.isFinishing)
        assertEquals(MD5Util.md5(PASSWORD), server.store.userByMobile("13800000002")!!.str("password"))
    }
}
