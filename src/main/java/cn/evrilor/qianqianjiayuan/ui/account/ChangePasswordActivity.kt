/*
 * Lets a signed-in user change their password. A header button runs local checks on three password
 * fields, then sends MD5 hashes of the old and new password through UserRepository and shows a
 * progress dialog until the call finishes. On success the activity returns RESULT_OK to its caller
 * and closes; on error it shows the message and stays open.
 */
package cn.evrilor.qianqianjiayuan.ui.account

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.MD5Util
import cn.evrilor.base.util.RegexUtils
import cn.evrilor.data.rx.account.ChangePassword
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseHeadActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initHead()
        initView()
    }



    private fun initHead() {
        baseHeadView.showBackButton( View.OnClickListener{finish()})
        baseHeadView.showTitle("修改密码")
        baseHeadView.showHeadRightButton("完成", View.OnClickListener {attemptSubmit() })
    }

    // The checks run in a fixed order and stop at the first failure, each with its own toast. The
    // all-digit test runs before the confirmation field is even checked, so "123456" is rejected
    // no matter what was typed in the confirmation.
    private fun attemptSubmit() {
        var oldPasswordText = oldPassword.passwordInputView.text.toString()
        var newPasswordText = newPassword.passwordInputView.text.toString()
        var newAgainPasswordText = newAgainPassword.passwordInputView.text.toString()
        if (TextUtils.isEmpty(oldPasswordText)) {
            toast("请输入旧密码")
            return
        }
        if (TextUtils.isEmpty(newPasswordText)) {
            toast("请输入新密码")
            return
        }
        if (RegexUtils.checkDigit(newPasswordText)) {
            toast("密码不能纯数字")
            return
        }
        if (TextUtils.isEmpty(newAgainPasswordText)) {
            toast("请输入确认密码")
            return
        }
        if (newPasswordText != newAgainPasswordText) {
            toast("新密码不一致")
            return
        }
        // Both passwords are hashed with MD5Util before being wrapped in ChangePassword, so the
        // repository receives only the hashes.
        var obs = UserRepository.changePassword(ChangePassword(MD5Util.md5(oldPasswordText),MD5Util.md5(newPasswordText)))
        ?.subscribe(
                { bean ->
                    toast("已修改")
                    setResult(Activity.RESULT_OK)
                    dismissProgressDialog()
                    finish()
                },
                { er ->
                    toast(er.message)
                    dismissProgressDialog()
                }
        )
        addDisposable(obs)
        showProgressDialog(obs, "正在提交…")

    }

    private fun initView() {

    }
}
