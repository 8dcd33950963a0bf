/*
 * Hosts two login pages, password and SMS, in a two-tab pager, and runs third-party login with QQ
 * or WeChat through the UMeng share SDK. In third-party login, the SDK callback passes the
 * platform access token and openid to a repository login call. On success, that call is chained on
 * an IO thread to fetching the current user, then the main screen opens, IM login starts and the
 * activity finishes with RESULT_OK. An ApiException with code -100 opens a bind screen with
 * request code 222. onActivityResult repeats the same success steps when that screen returns
 * RESULT_OK.
 */
package cn.evrilor.qianqianjiayuan.ui.account.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View

import cn.evrilor.base.base.BaseActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.ApiException
import cn.evrilor.data.rx.account.OauthToken
import cn.evrilor.data.rx.account.QQLogin
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

/**
 * Select a login scheme
 */
class LoginActivity : BaseActivity() {
    // Both fragments are built once with the activity, and the pager adapter hands back these same
    // instances instead of creating new ones.
    val loginByPasswordFragment = LoginByPasswordFragment()
    val loginBySmsFragment = LoginBySmsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning the flag replaces whatever visibility flags were set on the decor view, so
        // only the light status bar flag stays on.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_login)
        initView()
    }

    private fun initView() {
        ibtBack.setOnClickListener {
            finish()
        }

        // Position 0 maps to the password page, and any other position maps to the SMS page;
        // getCount fixes the total at two.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0)
                    loginByPasswordFragment
                else
                    loginBySmsFragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0)
                    "账号登录"
                else
                    "验证码登录"
            }

            override fun getCount(): Int {
                return 2
            }

        }
        // The tab labels come from the adapter's getPageTitle, so tab order follows pager
        // position.
        tabHead.setupWithViewPager(viewPager)
        // Only the presence of the extra is checked, not its value. The dialog cannot be dismissed
        // by back or outside touch, and its button simply closes it.
        if (intent.hasExtra("tokenFail")) {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("当前用户授权已失效，请重新登录")
                .setPositiveButton("确定", null)
                .show()
        }
    }

    /**------------------------third party login------------------------*/
    /**
     *
     * QQ
     */
    fun attemptQQ() {
        val config = UMShareConfig()
        // Asks the SDK to run authorization when it fetches the user info, so the callback data
        // can include the access token.
        config.isNeedAuthOnGetUserInfo(true)
        val umShareAPI = UMShareAPI.get(this)
        umShareAPI.setShareConfig(config)
        umShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                Log.i("qq", GsonUtil.objectToJson(data))
                // A missing key becomes an empty string, and the login request is still sent with
                // it.
                val accessToken = data?.get("accessToken") ?: ""
                val openId = data?.get("openid") ?: ""
                attemptQQLogin(accessToken, openId)
            }

            // Errors are only printed to the log, so the user sees no message.
            override fun onError(platform: SHARE_MEDIA?, action: Int, error: Throwable?) {
                error?.printStackTrace()
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                toast(this@LoginActivity, "取消授权")
            }
        })
    }

    /**
     * 微信
     */
    fun attemptWecaht() {
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        val umShareAPI = UMShareAPI.get(this)
        umShareAPI.setShareConfig(config)
        umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                Log.i("wecaht", GsonUtil.objectToJson(data))
                val accessToken = data?.get("accessToken") ?: ""
                val openId = data?.get("openid") ?: ""
                attemptWeichat(accessToken, openId)
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, error: Throwable?) {
                error?.printStackTrace()
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                toast(this@LoginActivity, "取消授权")
            }
        })
    }

    // The QQ token and openid are wrapped in OauthToken inside QQLogin. Once the server login
    // emits, flatMap replaces that result with the current-user request, so success is only
    // reported after both calls complete.
    private fun attemptQQLogin(accessToken: String, openId: String) {
        val disposable = UserRepository.qqLogin(
            QQLogin(
                OauthToken(
                    accessToken,
                    openId
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .flatMap {
                UserRepository.currentUser()
            }
            .subscribe(Consumer {
                toast(this, "登录成功")
                dismissProgressDialog()
                startActivity(Intent(this, MainActivity::class.java))
                EsImHelper.login()
                setResult(Activity.RESULT_OK)
                finish()
                dismissProgressDialog()
            }, Consumer<Throwable> { t ->
                dismissProgressDialog()
                // An ApiException with any code other than -100 ends silently after the dialog is
                // dismissed. Any other throwable shows its message as a toast.
                if (t is ApiException) {
                    if (t.code == -100) {
                        //分流到绑定页
                        startActivityForResult(
                            BindActivity.getOpenQQBindIntent(
                                this,
                                accessToken,
                                openId
                            ), 222
                        )
                    }
                } else {
                    toast(this, t.message)
                }
            })
        // The progress dialog is given the same disposable and shown after subscribing. The
        // subscription is also registered with the base activity.
        showProgressDialog(disposable)
        addDisposable(disposable)
    }

    // Follows the same flow as attemptQQLogin, but uses wxLogin and the WeChat bind intent. The
    // token is still wrapped in a QQLogin object.
    private fun attemptWeichat(accessToken: String, openId: String) {
        val disposable = UserRepository.wxLogin(
            QQLogin(
                OauthToken(
                    accessToken,
                    openId
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .flatMap {
                UserRepository.currentUser()
            }
            .subscribe(Consumer {
                toast(this, "登录成功")
                dismissProgressDialog()
                startActivity(Intent(this, MainActivity::class.java))
                EsImHelper.login()
                setResult(Activity.RESULT_OK)
                finish()
                dismissProgressDialog()
            }, Consumer<Throwable> { t ->
                dismissProgressDialog()
                if (t is ApiException) {
                    if (t.code == -100) {
                        //分流到绑定页
                        startActivityForResult(
                            BindActivity.getOpenWechatBindIntent(
                                this,
                                accessToken,
                                openId
                            ), 222
                        )
                    }
                } else {
                    toast(this, t.message)
                }

            })
        showProgressDialog(disposable)
        addDisposable(disposable)
    }

    /**
     * 第三方登录，onactivityForResult用于处理绑定页的返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the UMeng SDK before the request code is checked, so the
        // SDK's own authorization results reach it as well.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // Request code 222 is shared by both the QQ and WeChat bind screens. A successful bind
        // follows the same steps as a direct third-party login success.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            toast(this, "登录成功")
            dismissProgressDialog()
            startActivity(Intent(this, MainActivity::class.java))
            EsImHelper.login()
            setResult(Activity.RESULT_OK)
            finish()
            finish()
        }
    }

}
