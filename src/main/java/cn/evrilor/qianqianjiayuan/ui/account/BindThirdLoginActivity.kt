/*
 * Shows which QQ and WeChat accounts are bound to the current user and lets the user bind or
 * unbind each one by tapping its checkbox. onCreate sets up the header and the click handlers,
 * then loadData fetches the bound lists and stores the first record of each platform in its
 * checkbox tag. A non-null tag is what marks a platform as bound. Tapping a bound box sends the
 * matching delete request, while tapping an unbound one runs the Umeng authorization flow and
 * sends the returned token to the bind request. Each successful bind or unbind calls loadData
 * again, so the boxes and tags are rebuilt from the server's lists.
 */
package cn.evrilor.qianqianjiayuan.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.BindThridByTokenRequest
import cn.evrilor.data.rx.account.OauthToken
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.data.rx.account.WxOauthModel
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers

class BindThirdLoginActivity : BaseHeadActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_third_login)
        initHead()
        loadData()
    }

    /**
     * Results are observed on the main thread because the callback touches views. For each
     * platform, a non-empty list checks the box and tags it with element 0. For example, a
     * qqOauthModelList of size 2 checks the QQ box and tags it with the first entry. A null list
     * gives size?:0 = 0, which clears the tag and unchecks the box.
     */
    fun loadData(){
        baseLoadingView.showLoading()
        addDisposable(UserRepository.findUserBindThridList().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val data = it.data
                    if((data.qqOauthModelList?.size?:0)>0){
                        findViewById<CheckBox>(R.id.chkQQ).isChecked = true
                        findViewById<CheckBox>(R.id.chkQQ).tag = data.qqOauthModelList?.get(0)
                    }else{
                        findViewById<CheckBox>(R.id.chkQQ).tag = null
                        findViewById<CheckBox>(R.id.chkQQ).isChecked = false
                    }
                    if((data.wxOauthModelList?.size?:0)>0){
                        findViewById<CheckBox>(R.id.chkWeichat).tag = (data.wxOauthModelList?.get(0))
                        findViewById<CheckBox>(R.id.chkWeichat).isChecked = true
                    }else{
                        findViewById<CheckBox>(R.id.chkWeichat).tag = null
                        findViewById<CheckBox>(R.id.chkWeichat).isChecked = false
                    }
                    baseLoadingView.hideLoading()
                }
                    , {
                // On failure only the loading view is hidden, so the checkboxes keep whatever
                // state and tags they already had.
                toast(this, it.message)
                baseLoadingView.hideLoading()
            }))
    }


    private fun initHead() {
        baseHeadView.showTitle("第三方账号绑定")
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        // Click handlers are attached here, during onCreate and before loadData starts, so they
        // exist for the whole life of the screen.
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng returns its authorization result through the activity result, and forwarding it
        // here is what lets the listeners in attemptBindQQ and attemptBindWx receive their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun initView(){
        findViewById<CheckBox>(R.id.chkQQ).setOnClickListener {
            // The action depends on the tag, not on isChecked. The CheckBox has already toggled
            // itself by the time this runs, so each branch puts the old checked state back until
            // loadData shows the server result.
            if(findViewById<CheckBox>(R.id.chkQQ).tag!=null){
                //取消授权
                findViewById<CheckBox>(R.id.chkQQ).isChecked = true
                // A null id is sent to the delete request as 0.
                attemptQQDelete((findViewById<CheckBox>(R.id.chkQQ).tag as WxOauthModel).id?:0)
            }else{
                findViewById<CheckBox>(R.id.chkQQ).isChecked = false
                attemptBindQQ()
            }
        }

        findViewById<CheckBox>(R.id.chkWeichat).setOnClickListener {
            if(findViewById<CheckBox>(R.id.chkWeichat).tag!=null){
                //取消授权
                findViewById<CheckBox>(R.id.chkWeichat).isChecked = true
                attemptWxDelete((findViewById<CheckBox>(R.id.chkWeichat).tag as WxOauthModel).id?:0)
            }else{
                findViewById<CheckBox>(R.id.chkWeichat).isChecked = false
                attemptBindWx()
            }
        }

    }


    private fun attemptBindQQ(){
        // onComplete reads "accessToken" and "openid" from Umeng's result map, and a missing key
        // becomes an empty string. It pairs them with the current user's userName to build the
        // bind request.
        val authListener = object : UMAuthListener {
            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                val disposable = UserRepository.requestBindQQThird(BindThridByTokenRequest(OauthToken(p2?.get("accessToken") ?: "", p2?.get("openid") ?: ""), AccountRepository.getUser().userName)).subscribe({
                    loadData()
                    toast(this@BindThirdLoginActivity, "已绑定 QQ")
                    dismissProgressDialog()
                }
                ) {
                    toast(this@BindThirdLoginActivity, it.message)
                    dismissProgressDialog()
                }
                // The progress dialog is shown after subscribing and is handed the disposable,
                // which is also registered with the activity.
                showProgressDialog(disposable, "正在提交…")
                addDisposable(disposable)
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                toast(this@BindThirdLoginActivity, "取消授权")
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                // An authorization error is only printed, with no toast, and the box stays
                // unchecked.
                p2?.printStackTrace()
            }

            override fun onStart(p0: SHARE_MEDIA?) {

            }
        }
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        // The config is set on the shared API instance before getPlatformInfo, so it applies to
        // this authorization.
        UMShareAPI.get(this).setShareConfig(config)
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
    }


    /**
     * Same flow as attemptBindQQ, but for WeChat, with the WeChat bind request and its own success
     * toast.
     */
    private fun attemptBindWx(){
        val authListener = object : UMAuthListener {
            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                val disposable = UserRepository.requestBindWxThird(BindThridByTokenRequest(OauthToken(p2?.get("accessToken") ?: "", p2?.get("openid") ?: ""), AccountRepository.getUser().userName)).subscribe({
                    loadData()
                    toast(this@BindThirdLoginActivity, "已绑定微信")
                    dismissProgressDialog()
                }
                ) {
                    toast(this@BindThirdLoginActivity, it.message)
                    dismissProgressDialog()
                }
                showProgressDialog(disposable, "正在提交…")
                addDisposable(disposable)
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                toast(this@BindThirdLoginActivity, "取消授权")
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                p2?.printStackTrace()
            }

            override fun onStart(p0: SHARE_MEDIA?) {

            }
        }
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
    }


    /**
     * On success the screen reloads, which clears the QQ tag and unchecks the box once the server
     * list comes back empty.
     */
    private fun attemptQQDelete(id : Int){
        val disposable = UserRepository.deleteBindQQThird(id).subscribe({
            loadData()
            dismissProgressDialog()
            toast(this@BindThirdLoginActivity, "已解除绑定")
        }
        ) {
            toast(this@BindThirdLoginActivity, it.message)
            dismissProgressDialog()
        }
        showProgressDialog(disposable, "正在绑定…")
        addDisposable(disposable)
    }

    /**
     * Same as attemptQQDelete, but for the WeChat binding.
     */
    private fun attemptWxDelete(id : Int){
        val disposable = UserRepository.deleteBindWxThird(id).subscribe({
            loadData()
            dismissProgressDialog()
            toast(this@BindThirdLoginActivity, "已解除绑定")
        }
        ) {
            toast(this@BindThirdLoginActivity, it.message)
            dismissProgressDialog()
        }
        showProgressDialog(disposable, "正在绑定…")
        addDisposable(disposable)
    }

}
