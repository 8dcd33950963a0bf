/*
 * Runs the SMS-code login screen, wired entirely from click handlers set up once the view exists.
 * The send-code button checks the number locally, looks up the account, and requests a code only
 * when the account exists and is enabled; the reply is stored in smsCodeResponse and the button's
 * countdown starts. The login button sends the phone number and code and then fetches the current
 * user; on success it announces the login, opens the main screen, logs in to IM, sets the push
 * alias and closes the host activity. Each request's disposable goes to both showProgressDialog
 * and addDisposable, and failures end in an alert dialog.
 */
package cn.evrilor.qianqianjiayuan.ui.account.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.jpush.android.api.JPushInterface
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.SMSCodeResponse
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.event.LoginSuccessEvent
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.protocol.ProtocolActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_login_by_sms.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.HttpException

class LoginBySmsFragment : BaseFragment() {
    //接口返回的数据
    private var smsCodeResponse = SMSCodeResponse()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_by_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //协议样式
        btnAgreement.text = setProtocolFontStyle(btnAgreement.text.toString())
        btnSendSms.setOnClickListener {
            if (checkPhone()) {
                //验证账号是否已经注册？
                val prefix = "+86"
                val phone = editAccount.text.toString()
                val disposable =
                    UserRepository.getUserByPhone(prefix, phone)!!.subscribeOn(Schedulers.io())
                        .flatMap { userRep ->
                            if (userRep.isSuccess && null != userRep.data) {
                                //验证账号是否被禁用？
                                val status = userRep.data!!.status
                                // A missing status counts as disabled, the same as false.
                                if (null == status || !status) {
                                    // Throwing inside flatMap sends control to the error callback,
                                    // so no SMS is requested and this text becomes the dialog
                                    // message.
                                    throw Exception("账号被禁用")
                                }
                                //发短信
                                UserRepository.sendSMSCode(prefix, phone)!!
                            } else {
                                // Any unsuccessful lookup or null data is reported as an
                                // unregistered number, whatever the actual cause.
                                throw Exception("该手机号码未注册")
                            }
                        }.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                smsCodeResponse = it.data
                                // The countdown starts only after the code was actually sent, so a
                                // failed request leaves the button usable.
                                btnSendSms.startCountTime()
                                dismissProgressDialog()
                                toast("验证码已发送")
                            },
                            {
                                val message = it.message
                                dismissProgressDialog()
                                // The dialog shows the exception's own message: the texts thrown
                                // above, or the network or parsing error's message.
                                AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                                    .setPositiveButton("知道了") { dialog, which -> }.show()
                            })
                showProgressDialog(disposable, "正在提交…")
                addDisposable(disposable)
            }
        }
        btnLogin.setOnClickListener {
            if (checkPhone() && checkCode()) {
                CommonUtil.hideSoftInput(context, editAccount)
                val username: String = editAccount.text.toString()
                // The SMS code is passed as the login call's password argument.
                val password: String = editCode.text.toString()
                // The success callback runs only after both login and currentUser succeed; an
                // error in either goes to the error callback.
                val disposable = UserRepository.login(username, password)!!
                    .subscribeOn(Schedulers.io())
                    .flatMap { UserRepository.currentUser() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        EventBus.getDefault().post(LoginSuccessEvent())
                        toast("登录成功")
                        dismissProgressDialog()
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
                        activity?.setResult(Activity.RESULT_OK)
                        startActivity(Intent(context, MainActivity::class.java))
                        EsImHelper.login()
                        // The user id is passed as the numeric argument (0 when there is no user)
                        // and also forms the alias, so id 42 gives the alias jpush_42.
                        JPushInterface.setAlias(context,AccountRepository.getUser()?.id?:0,"jpush_${AccountRepository.getUser()?.id.toString()}")
                        activity?.finish()
                    }) {
                        dismissProgressDialog()
                        var message = it.message
                        // A 400 response is read as a wrong code and shown in place of the
                        // exception message.
                        if (it is HttpException && it.code() == 400) {
                            message = "验证码错误"
                        }
                        // For 5xx errors a JSON body's error_description field replaces the
                        // message; any other body keeps it. The error body can only be read once.
                        if (it is HttpException && it.code() >= 500) {
                            val body = it.response().errorBody()
                            val bs = body?.bytes()
                            val str = String(bs!!)
                            message = runCatching { JSONObject(str).getString("error_description") }.getOrDefault(message)
                        }
                        AlertDialog.Builder(context).setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("知道了") { dialog, which -> }.show()
                    }
                showProgressDialog(disposable, "正在提交…")
                addDisposable(disposable)
            }
        }
        //用户协议
        btnAgreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ProtocolActivity.openRegisterProto(context!!)
            }
        })
    }

    /**
     * Only emptiness is checked, so any non-blank code is sent to the server.
     */
    fun checkCode(): Boolean {
        if (TextUtils.isEmpty(editCode.text.toString())) {
            ToastHelper.ShowToast("请输入验证码", context)
            return false
        }
        return true
    }

    /**
     * Only the length is checked, not whether the characters are digits: a 10-character entry is
     * rejected with the same toast as an empty one, while any 11 characters pass.
     */
    fun checkPhone(): Boolean {
        val phone = editAccount.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.ShowToast("请输入 11 位手机号码", context)
            return false
        } else if (phone.length != 11) {
            ToastHelper.ShowToast("请输入 11 位手机号码", context)
            return false
        }
        return true
    }

    /**
     * The span covers the range from length minus 6 to the end, so a 10-character label is
     * coloured from 4 to 10. The label must have at least 6 characters, or the start is negative
     * and setSpan throws. Exclusive-exclusive means text later inserted at either edge stays
     * uncoloured.
     */
    fun setProtocolFontStyle(strClause: String): SpannableStringBuilder {
        val spanBuilder = SpannableStringBuilder(strClause)
        //高亮末尾 6 个字符
        spanBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#ff5e00")),
            strClause.length - 6,
            strClause.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanBuilder
    }
}
