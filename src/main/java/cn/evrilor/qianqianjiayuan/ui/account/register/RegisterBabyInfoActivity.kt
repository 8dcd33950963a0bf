/*
 * Finishes sign-up by taking a Register that arrives as JSON in the "data" intent extra and
 * showing a BaseBindBabyFragment for entering baby details. The header's right button submits the
 * registration with the fragment's baby data attached, and the left button submits it as received.
 * Both paths send UserRepository.register(register) under a progress dialog. On success they set
 * RESULT_OK and finish, and on error they toast the error message.
 */
package cn.evrilor.qianqianjiayuan.ui.account.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.account.Register
import cn.evrilor.data.rx.account.RegisterBaby
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.baby.BaseBindBabyFragment

class RegisterBabyInfoActivity : BaseHeadActivity() {
    lateinit var baseBindBabyFragment: BaseBindBabyFragment
    /**
     * Set in onCreate from the intent extra, so it is ready before either header button can be
     * clicked.
     */
    lateinit var register: Register
    /*************快速创建的方法*************/
    companion object {
        /**
         * 用于输入data的方法
         */
        fun getOpenIntent(context: Context, register: Register): Intent {
            val intent = Intent(context, RegisterBabyInfoActivity::class.java)
            // The extra key "data" must match the key that onCreate reads back.
            intent.putExtra("data", GsonUtil.objectToJson(register))
            return intent
        }
    }
    /*************重写BaseHeadActivity的方法**************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_baby_info)

        // This only works when the activity was started with the intent from getOpenIntent, which
        // carries the JSON under this key.
        register = GsonUtil.jsonToBean(intent.getStringExtra("data"), Register::class.java)
        initView()
        initHead()

        baseBindBabyFragment = BaseBindBabyFragment()
        // attemptNext reads addBabyData from this same fragment instance.
        supportFragmentManager.beginTransaction().replace(R.id.flContent,baseBindBabyFragment).show(baseBindBabyFragment).commit()
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showTitle("基础信息设置")
        baseHeadView.showHeadRightButton("完成",View.OnClickListener { attemptNext() })
        baseHeadView.showHeadLeftButton("跳过",View.OnClickListener { attemptSkip() })
    }
    /***************自定义的方法*******************/
    /**
     * 跳过宝宝绑定，直接注册
     */
    private fun attemptSkip(){
        val result = UserRepository.register(register)
        // Both callbacks close the dialog that showProgressDialog opened with this subscription.
        showProgressDialog(result?.subscribe({
            dismissProgressDialog()
            toast(this,"注册成功")
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            dismissProgressDialog()
            toast(this,it.message)
        }), "正在提交…")
    }

    /***
     * 下一步，提交数据
     */
    private fun attemptNext() {
        // If the fragment has no baby data yet, nothing is submitted.
        val addBabyData = baseBindBabyFragment.addBabyData?:return

        val registerBaby=RegisterBaby(null, null, null, null, null, null, null, null, null)
        // If userApiPost is null, this safe call does nothing, and the registration is still sent
        // without a baby.
        register.userApiPost?.baby=registerBaby

        // Some field names differ between the two objects: kindergartenNumbering goes to
        // kindergartenNo, babyNumbering to babyNo, and parent to parentIdentity.
        registerBaby.avatar=addBabyData.avatar
        registerBaby.classNumbering=addBabyData.classNumbering
        registerBaby.kindergartenNo=addBabyData.kindergartenNumbering
        registerBaby.babyNo=addBabyData.babyNumbering

        registerBaby.name=addBabyData.name
        registerBaby.birthday=addBabyData.birthday
        registerBaby.gender=addBabyData.gender
        registerBaby.parentIdentity=addBabyData.parent

        val result = UserRepository.register(register)
        showProgressDialog(result?.subscribe({
            dismissProgressDialog()
            toast(this,"注册成功")
            setResult(Activity.RESULT_OK)
            finish()
        }, {
                toast(this,it.message)
                dismissProgressDialog()

        }), "正在提交…")
    }

    private fun initView() {

    }

}
