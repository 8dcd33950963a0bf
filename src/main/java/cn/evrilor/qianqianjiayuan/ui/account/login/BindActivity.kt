/*
 * Lets a user who signed in through QQ or WeChat bind that account to an 11-digit phone number
 * under the fixed "+86" code. A caller builds the launch intent with one of the companion
 * factories, which store the access token, open id and a "qq" or "wechat" type as extras that
 * onCreate reads back. The send button fetches an SMS code response and keeps it. The login button
 * writes the typed code into that kept response and sends it inside the bind request, so without a
 * prior send the request carries a default-constructed SMSCodeResponse. A successful bind sets
 * RESULT_OK and closes the screen.
 */
package cn.evrilor.qianqianjiayuan.ui.account.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.MD5Util
import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.OauthToken
import cn.evrilor.data.rx.account.QQBindRequest
import cn.evrilor.data.rx.account.SMSCodeResponse
import cn.evrilor.data.rx.account.UserApiPost
import cn.evrilor.data.rx.account.UserRegister
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import kotlinx.android.synthetic.main.activity_bind.*

/**
 * 第三方账号绑定手机号页面
 */
class BindActivity : BaseHeadActivity() {

    lateinit var accessToken: String
    lateinit var openId: String
    lateinit var type: String
    // Replaced only by a successful sendSMSCode; its code field is overwritten on every login tap
    // and the object is embedded in the bind request.
    private var smsCodeResponse = SMSCodeResponse()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)

        accessToken = intent.getStringExtra("accessToken")
        openId = intent.getStringExtra("openId")
        type = intent.getStringExtra("type")

        initHead()
        initView()
    }

    private fun initView() {
        btnSendSms.setOnClickListener {
            if (checkPhone()) {
                // The progress dialog is opened after subscribe returns, and both callbacks
                // dismiss it.
                val disposable = UserRepository.sendSMSCode("+86", editAccount.text.toString())!!
                        .subscribe({
                            smsCodeResponse = it.data as SMSCodeResponse
                            // The button countdown starts only after the server accepted the
                            // request, so a failed send leaves the button usable at once.
                            btnSendSms.startCountTime()
                            dismissProgressDialog()
                            toast("验证码已发送")
                        }, {
                            val message = it.message
                            dismissProgressDialog()
                            // Send errors appear in a dialog, while bind errors below use a toast.
                            AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("知道了") { _, _ ->
                                    }
                                    .show()
                        })
                showProgressDialog(disposable, "正在提交…")
                // The dialog and addDisposable receive the same disposable.
                addDisposable(disposable)
            }
        }


        //登录
        btnLogin.setOnClickListener {

            // Assigned before validation, so even a tap that fails the checks updates the stored
            // code.
            smsCodeResponse.code = editCode.text.toString()
            // The && short-circuits: with a bad phone number only the phone toast appears and the
            // code is not checked.
            if (checkPhone() && checkCode()) {
                // These are two separate ifs, so a type other than "qq" or "wechat" passes
                // validation and then sends nothing.
                if (type == "qq") {
                    val oauthToken = OauthToken(accessToken, openId)

                    // The phone number goes in as typed and the code is MD5-hashed for
                    // UserApiPost, while smsCodeResponse still holds the plain code.
                    val qqBindRequest = QQBindRequest(
                            "+86",
                            oauthToken,
                            UserRegister(
                                    UserApiPost(
                                            "+86",
                                            editAccount.text.toString(),
                                            MD5Util.md5(smsCodeResponse.code)
                                    ),
                                    smsCodeResponse
                            )
                    )
                    val disposable = UserRepository.qqBind(qqBindRequest)
                            .subscribe({
                                // RESULT_OK tells the launching activity the bind succeeded; on
                                // failure the screen stays open for another try.
                                setResult(Activity.RESULT_OK)
                                dismissProgressDialog()
                                finish()
                            }, {
                                toast(it.message)
                                dismissProgressDialog()
                            })


                    showProgressDialog(disposable)
                    addDisposable(disposable)
                }
                if (type == "wechat") {
                    val oauthToken = OauthToken(accessToken, openId)

                    // The WeChat path builds the same QQBindRequest shape and differs only in
                    // calling wxBind.
                    val qqBindRequest = QQBindRequest(
                            "+86",
                            oauthToken,
                            UserRegister(
                                    UserApiPost(
                                            "+86",
                                            editAccount.text.toString(),
                                            MD5Util.md5(smsCodeResponse.code)
                                    ),
                                    smsCodeResponse
                            )
                    )
                    val disposable = UserRepository.wxBind(qqBindRequest)
                            .subscribe({
                                setResult(Activity.RESULT_OK)
                                dismissProgressDialog()
                                finish()
                            }, {
                                toast(it.message)
                                dismissProgressDialog()
                            })


                    showProgressDialog(disposable)
                    addDisposable(disposable)
                }
            }
        }
    }

    // Only emptiness is checked; any non-empty code passes on to the server.
    private fun checkCode(): Boolean {
        val ok: Boolean
        if (TextUtils.isEmpty(editCode.text.toString())) {
            ToastHelper.ShowToast("请输入验证码", this)
            ok = false
            return ok
        } else {
            ok = true
        }

        return ok
    }

    // Only the length is checked: "12345" fails with the toast, while any 11 characters pass,
    // whatever they are.
    private fun checkPhone(): Boolean {
        val isSuccess: Boolean
        val phoneNum = editAccount.text.toString()
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelper.ShowToast("请输入11位手机号码", this)
            return false
        }

        if (phoneNum.length != 11) {
            ToastHelper.ShowToast("请输入11位手机号码", this)
            return false
        } else {
            isSuccess = true
        }

        return isSuccess
    }


    private fun initHead() {
        // The title is blank, and back simply finishes without setting a result.
        baseHeadView.showBackButton { finish() }
        baseHeadView.showTitle("")
    }


    companion object {
        /**
         * The extra keys here must match those read in onCreate, and the "qq" type value selects
         * the qqBind branch.
         */
        fun getOpenQQBindIntent(context: Context, accessToken: String, openId: String): Intent {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra("accessToken", accessToken)
            intent.putExtra("openId", openId)
            intent.putExtra("type", "qq")
            return intent
        }

        fun getOpenWechatBindIntent(context: Context, accessToken: String, openId: String): Intent {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra("accessToken", accessToken)
            intent.putExtra("openId", openId)
            // The "wechat" value selects the wxBind branch in the login handler.
            intent.putExtra("type", "wechat")
            return intent
        }
    }
}
