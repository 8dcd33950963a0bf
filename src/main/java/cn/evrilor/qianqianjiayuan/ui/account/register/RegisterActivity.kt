/*
 * Drives the sign-up screen: validates phone, code and password, requests an SMS code, and hands
 * the collected data to the next registration step. Sending a code first looks the phone up and
 * only calls sendSMSCode when no existing user is returned; the result is kept in smsCodeResponse.
 * Submit requires that stored response, verifies the typed code via UserRepository.checkCode, then
 * opens RegisterBabyInfoActivity for a result. A RESULT_OK coming back from that screen makes this
 * screen finish with RESULT_OK as well. Each request's disposable is handed to addDisposable and
 * tied to a progress dialog.
 */
package cn.evrilor.qianqianjiayuan.ui.account.register

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.RegexUtils
import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.Register
import cn.evrilor.data.rx.account.SMSCodeResponse
import cn.evrilor.data.rx.account.UserApiPost
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.protocol.ProtocolActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册页面
 */
class RegisterActivity : BaseHeadActivity() {

    // Only goes into UserApiPost at submit; the phone lookup and SMS calls pass the literal "+86"
    // instead.
    var itac = "+86"
    // Stays null until an SMS send succeeds; submit refuses to continue while it is null.
    var smsCodeResponse: SMSCodeResponse? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
        initHead()
    }


    private fun initHead() {
        baseHeadView.showTitle("注册")
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
    }


    private fun initView() {

        // Recolors the last six characters of the agreement button's text.
        btnAgreement.setText(setProtocolFontStyle(btnAgreement.text.toString()))


        /**
         * 获取验证码
         */
        btnSendSms.setOnClickListener {
            if (!checkPhone()) {
                return@setOnClickListener
            }


            val phone = editAccount.text.toString()


            // The lookup runs on the IO scheduler, and flatMap chains the SMS request onto it, so
            // a code is sent only after the lookup has passed.
            val disposable = UserRepository.getUserByPhone("+86", phone)!!
                    .subscribeOn(Schedulers.io())
                    .flatMap { apiResponseBean ->
                        //手机号已注册则抛出错误
                        if (apiResponseBean.isSuccess && apiResponseBean.data != null) {
                            // Throwing here ends the chain before sendSMSCode is called, and the
                            // error consumer shows this message in the dialog.
                            throw Exception("该手机号码已注册")
                        }
                        UserRepository.sendSMSCode("+86", phone)!!
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { apiResponseBean ->
                        smsCodeResponse = apiResponseBean.data
                        // The countdown starts only after a successful send, so a failed attempt
                        // leaves the button usable.
                        btnSendSms.startCountTime()
                        dismissProgressDialog()
                        toast(this, "验证码已发送")
                    }, Consumer { throwable ->
                        val message = throwable.message
                        dismissProgressDialog()
                        AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("知道了", DialogInterface.OnClickListener { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                })
                                .show()
                    })
            // Results are observed on the main thread, and this handler also runs there, so
            // neither callback can dismiss the dialog before it is shown.
            showProgressDialog(disposable, "正在提交…")
            addDisposable(disposable)
        }


        /**
         * 查看协议
         */
        btnAgreement.setOnClickListener { ProtocolActivity.openUserAgreement(this) }

        /**
         * 提交
         */
        btnSubmit.setOnClickListener {
            // The checks short-circuit in order phone, code, password, so only the first failure
            // shows a toast.
            if (!checkPhone() || !checkCode() || !checkPassword()) {
                return@setOnClickListener
            }

            if (smsCodeResponse == null) {
                toast(this, "请先获取验证码")
                return@setOnClickListener
            }
            // Overwrites the code from the SMS response with the typed one, so checkCode and
            // Register both carry what the user entered.
            smsCodeResponse?.code = editCode.text.toString()

            // On success this builds a Register from itac, the phone, the password and the SMS
            // response, then opens the next step with request code 120.
            val disposable = UserRepository.checkCode(editAccount.text.toString(), smsCodeResponse?.code!!)?.subscribe(Consumer { apiResponseBean ->

                val register = Register(null, UserApiPost(itac, editAccount.text.toString(), editPassword.text.toString()), smsCodeResponse)
                val intent = RegisterBabyInfoActivity.getOpenIntent(this, register)
                startActivityForResult(intent, 120)
                dismissProgressDialog()
            }, Consumer { t ->
                t.printStackTrace()
                toast(this, t.message)
                dismissProgressDialog()
            })
            addDisposable(disposable)
            showProgressDialog(disposable, "正在提交…")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 120 matches the request code used at submit; any other result leaves this screen open.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    /**
     * 校验验证码
     */
    internal fun checkCode(): Boolean {
        // Only emptiness is checked here; whether the code is correct is decided by
        // UserRepository.checkCode at submit.
        if (TextUtils.isEmpty(editCode.text.toString())) {
            ToastHelper.ShowToast("请输入验证码", this)
            return false
        }
        return true
    }

    /**
     * 校验账号
     */
    internal fun checkPhone(): Boolean {
        val account = editAccount.text.toString()
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入 11 位手机号码", this)
            return false
        }

        // Only the length is checked, so 10 characters are rejected while 11 letters would pass.
        if (account.length != 11) {
            ToastHelper.ShowToast("请输入 11 位手机号码", this)
            return false
        }

        return true
    }

    /**
     * 校验密码
     */
    internal fun checkPassword(): Boolean {
        val password = editPassword.text.toString()
        if (TextUtils.isEmpty(password)) {
            ToastHelper.ShowToast("请输入密码", this)
            return false
        }
        // Both ends are inclusive: a 5-character password fails and a 16-character one passes.
        if (password.length < 6 || password.length > 16) {
            ToastHelper.ShowToast("请输入 6-16 位密码", this)
            return false
        }

        // The password is rejected whenever RegexUtils.checkDigit returns true, which the toast
        // describes as an all-digit password.
        if (RegexUtils.checkDigit(password)) {
            ToastHelper.ShowToast("密码不能纯数字", this)
            return false
        }
        return true
    }


    fun setProtocolFontStyle(strClause: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(strClause)
        // The span runs from length minus 6 to the end: a 12-character text gets characters 6
        // through 11 colored.
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#ff5e00")), strClause.length - 6, strClause.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }
}
