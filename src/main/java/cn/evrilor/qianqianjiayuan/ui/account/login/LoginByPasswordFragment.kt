/*
 * Runs the password login screen. Input checks gate a reactive chain that looks the account up by
 * phone number, logs in with the hashed password, then loads the current user. On success it posts
 * a login event, opens the main screen, signs in to the IM helper, sets the push alias and
 * finishes the host activity. On failure it turns HTTP errors into a dialog message. The QQ and
 * WeChat buttons hand off to the host, which must be a LoginActivity or the cast throws.
 */
package cn.evrilor.qianqianjiayuan.ui.account.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.base.util.MD5Util
import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.event.LoginSuccessEvent
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.account.ForgetPasswordActivity
import cn.evrilor.qianqianjiayuan.ui.account.register.RegisterActivity
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.view.passwordInputView.PasswordInputView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.HttpException

class LoginByPasswordFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_by_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnLogin).setOnClickListener {
            attemptLogin()
        }
        view.findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            startActivity(Intent(context!!, RegisterActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tvForget).setOnClickListener {
            startActivity(Intent(context!!, ForgetPasswordActivity::class.java))
        }
        view.findViewById<ImageButton>(R.id.ibtQQ).setOnClickListener {
            (activity as LoginActivity).attemptQQ()
        }
        view.findViewById<ImageButton>(R.id.ibtWechat).setOnClickListener {
            (activity as LoginActivity).attemptWecaht()
        }
    }

    //登录请求
    private fun attemptLogin() {
        // && short-circuits, so an empty account shows only its own toast and the password is not
        // read.
        if (checkAccount() && checkPassword()) {
            //提交登陆
            val userName = view!!.findViewById<EditText>(R.id.editAccount).text.toString()
            // The password comes from the text field inside the PasswordInputView, not from the
            // view itself.
            val password = view!!.findViewById<PasswordInputView>(R.id.editPass).passwordInputView.text.toString()
            CommonUtil.hideSoftInput(context, view!!.findViewById(R.id.editAccount))

            // The country code is fixed. A null result from getUserByPhone throws at once through
            // !!, outside the chain, so that exception never reaches the error callback below.
            val disposable = UserRepository.getUserByPhone("+86", userName)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap {
                        // An unknown number and a disabled account both become errors whose text
                        // reaches the error callback as its message. Only status exactly true goes
                        // on; null counts as disabled. Login then uses the stored userName, not
                        // the typed phone, plus an MD5 of the password.
                        if (it.data != null) {
                            if (it.data!!.status == true) {
                                UserRepository.login(it.data!!.userName ?: "", MD5Util.md5(password))
                            } else {
                                throw Exception("账号被禁用")
                            }
                        } else {
                            throw Exception("该手机号码未注册")
                        }
                    }.flatMap { UserRepository.currentUser() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // This runs on the main thread because of the observeOn placed just before
                        // subscribe.
                        EventBus.getDefault().post(LoginSuccessEvent())
                        toast("登录成功")

                        dismissProgressDialog()
                        activity?.setResult(Activity.RESULT_OK)
                        startActivity(Intent(context, MainActivity::class.java))

                        EsImHelper.login()
                        // With user id 42, the sequence is 42 and the alias is "jpush_42". With no
                        // stored user, the sequence falls back to 0 and the alias becomes
                        // "jpush_null".
                        JPushInterface.setAlias(context, AccountRepository.getUser()?.id ?: 0, "jpush_" + AccountRepository.getUser()?.id.toString())
                        // Finishing after startActivity takes the login screen off the back stack.
                        activity?.finish()
                    }, {
                        dismissProgressDialog()
                        // The default message is the exception text, such as the disabled or
                        // unregistered text thrown above.
                        var message = it.message
                        if (it is HttpException && it.code() == 400) {
                            message = "账号密码错误"
                        }
                        // For a 5xx response such as 503, error_description from the JSON body
                        // replaces the message. A 4xx code other than 400 keeps the exception
                        // text.
                        if (it is HttpException && it.code() >= 500) {
                            val errorBody = it.response()!!.errorBody()?.bytes()
                            // A body that is empty, not JSON or without the field keeps the message.
                            message = runCatching { JSONObject(String(errorBody!!, Charsets.UTF_8)).getString("error_description") }.getOrDefault(message)
                        }
                        AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("知道了") { _, _ -> }
                                .show()
                    })
            // showProgressDialog needs the disposable, so it can only be called after subscribe
            // has returned it.
            showProgressDialog(disposable, "正在提交…")
            addDisposable(disposable)
        }
    }


    /**
     * 检查密码长度
     */
    private fun checkPassword(): Boolean {
        val pass = view!!.findViewById<PasswordInputView>(R.id.editPass).passwordInputView.text.toString()
        if (TextUtils.isEmpty(pass)) {
            ToastHelper.ShowToast("请输入密码", context)
            return false
        }
        // Lengths 6 through 16 pass. A 5 or 17 character password fails, and spaces count because
        // the text is not trimmed.
        if (pass.length < 6 || pass.length > 16) {
            toast("密码为6-20位")
            return false
        }
        return true
    }

    /**
     * 检查手机号
     */
    private fun checkPhone(): Boolean {
        val account = view!!.findViewById<EditText>(R.id.editAccount).text.toString()
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入 11 位手机号码", context)
            return false
        }
        // Only the character count is checked, so any 11 characters pass, digits or not.
        if (account.length != 11) {
            ToastHelper.ShowToast("请输入 11 位手机号码", context)
            return false
        }
        return true
    }

    /**
     * 检查账号
     */
    private fun checkAccount(): Boolean {
        val account = view!!.findViewById<EditText>(R.id.editAccount).text.toString()
        // Whitespace alone passes because the text is not trimmed before the emptiness check.
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入用户账号", context)
            return false
        }
        return true
    }
}
