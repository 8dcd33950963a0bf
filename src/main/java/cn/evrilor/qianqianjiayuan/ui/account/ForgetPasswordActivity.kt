/*
 * Resets a forgotten password in two steps. First, the send button looks up the phone number and
 * requests an SMS code only if a user is found, keeping the returned SMSCodeResponse. Then the
 * header button checks the phone, code and new password and submits them together with that
 * response. Each network call is registered with addDisposable and paired with a progress dialog,
 * which is dismissed in both the success and error branches. A successful reset returns RESULT_OK
 * and closes the activity.
 */
package cn.evrilor.qianqianjiayuan.ui.account

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.MD5Util
import cn.evrilor.base.util.RegexUtils
import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.ResetPasword
import cn.evrilor.data.rx.account.RestPasswordUser
import cn.evrilor.data.rx.account.SMSCodeResponse
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import kotlinx.android.synthetic.main.activity_forget_password.*

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgetPasswordActivity : BaseHeadActivity() {

    /**
     * Stays null until a code has been sent. attemptSubmit refuses to submit while it is null, and
     * writes the typed code into it before the reset call.
     */
    var smsCodeResponse : SMSCodeResponse? = null;
    var itac = "+86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initHead()
        initView()
    }

    private fun initView() {
        btnSendSms.setOnClickListener {
            if (checkPhone()) {
                //先去判断是否注册，然后再发短信
                val phone = edtPhone.text.toString()
                // The lookup and the SMS request are chained. flatMap asks for a code only when
                // the lookup succeeded with non-null data; otherwise it throws, and the error
                // callback shows that message in an AlertDialog instead of a toast.
                val obs = UserRepository.getUserByPhone("+86", phone)!!
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            if (it.isSuccess() && it.getData() != null) {
                                //已注册
                                UserRepository.sendSMSCode("+86", phone)!!
                            } else { //未注册
                                throw Exception("该手机号码未注册")
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bean ->
                            smsCodeResponse = bean.getData()
                            // Runs only after the code was actually sent, so the countdown never
                            // starts after a failed lookup or a failed send.
                            btnSendSms.startCountTime()
                            dismissProgressDialog()
                            toast("验证码已发送")
                        }, { er ->
                            val message = er.message
                            dismissProgressDialog()
                            AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("知道了", { dialog, which ->
                                        dialog.dismiss()
                                    }).show()
                        })
                showProgressDialog(obs, "正在提交…")
                addDisposable(obs)
            }
        }
    }

    private fun initHead() {
        baseHeadView.showBackButton( View.OnClickListener{finish()})
        baseHeadView.showTitle("忘记密码")
        baseHeadView.showHeadRightButton("确定", View.OnClickListener {attemptSubmit() })
    }

    private fun attemptSubmit() {
        // && short-circuits, so only the first failing check shows its toast.
        if (checkPhone() && checkCode() && checkPassword()) {
            // check sms_response
            if (smsCodeResponse == null) {
                toast("请先获取验证码")
                return
            }
            // The stored response object is changed in place, so the reset request carries
            // whatever the send call returned plus the code the user entered.
            smsCodeResponse?.code = edtCode.text.toString()
            // Only the MD5 hash of the new password is sent, paired with itac and the phone text.
            val user = RestPasswordUser(itac, edtPhone.text.toString(), MD5Util.md5(newPassword.passwordInputView.text.toString()))
            val pasword = ResetPasword(user, smsCodeResponse)

            val obs = UserRepository.resetPassword(pasword)
                    ?.subscribe(
                            { bean ->
                            dismissProgressDialog()
                            toast("已重置")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }, { exc ->
                            toast(exc.message)
                            dismissProgressDialog()
                        })
            showProgressDialog(obs, "正在提交…")
            addDisposable(obs)
        }


    }

    /**
     * Only length is checked, so a 10-character entry fails and any 11-character entry passes. An
     * empty field gets the same message.
     */
    internal fun checkPhone(): Boolean {
        val phone = edtPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.ShowToast("请输入11位手机号码", this)
            return false
        }
        if (phone.length != 11) {
            ToastHelper.ShowToast("请输入11位手机号码", this)
            return false
        }

        return true
    }

    private fun checkPassword(): Boolean {
        val password = newPassword.passwordInputView.text.toString()
        val confirm = newAgainPassword.passwordInputView.text.toString()
        if (TextUtils.isEmpty(password)) {
            ToastHelper.ShowToast("请输入密码", this)
            return false
        }
        // Length must be 6 to 16 inclusive: 5 or 17 characters fail, while 6 and 16 pass. The
        // all-digit check and the mismatch check come after this one.
        if (password.length < 6 || password.length > 16) {
            ToastHelper.ShowToast("请输入 6-16位密码", this)
            return false
        }
        if (RegexUtils.checkDigit(password)) {
            toast("密码不能纯数字")
            return false
        }
        if (password != confirm) {
            ToastHelper.ShowToast("两次密码不一致", this)
            return false
        }
        return true
    }

    private fun checkCode(): Boolean {
        val code = edtCode.text.toString()
        if (TextUtils.isEmpty(code)) {
            ToastHelper.ShowToast("请输入验证码", this)
            return false
        }
        return true
    }
}
