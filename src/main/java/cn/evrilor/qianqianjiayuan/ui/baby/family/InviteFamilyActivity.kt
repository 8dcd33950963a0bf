package cn.evrilor.qianqianjiayuan.ui.baby.family

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.EditText
import android.widget.TextView

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.base.util.RegexUtils
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.BabyShare
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class InviteFamilyActivity : BaseHeadActivity() {

    var babyShare: BabyShare? = null
    var selectIndex = 0

    lateinit var array: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_family)
        initHead()
        // loadData must run before initView, because initView reads the lateinit array at
        // selectIndex and would throw if the array were still unset.
        loadData()
        initView()
    }

    private fun loadData() {
        array = resources.getStringArray(R.array.type)
    }

    private fun loadBabyShare(phone: String) {
        // The key "id" must match getOpenIntent. Without the extra, babyId is 0. The chosen type
        // goes as its code, type_value being parallel to type.
        val babyId = intent.getIntExtra("id", 0)
        val parentIdentity = resources.getStringArray(R.array.type_value)[selectIndex]
        addDisposable(BabyRepository.getBabyShare(babyId, phone, parentIdentity).subscribe({
            babyShare = it.data
            // The progress dialog opened in attemptAdd is closed on both the success and the error
            // path.
            dismissProgressDialog()
            openShare()
        }, {
            dismissProgressDialog()
            toast(this, it.message)
        }))
    }


    private fun openShare() {
        // Does nothing while babyShare is null, so sharing opens only after a response has set it.
        babyShare?.apply {

            val image = UMImage(this@InviteFamilyActivity, R.mipmap.ic_launcher)//资源文件

            //链接
            val web = UMWeb(babyShare?.url)
            web.title = babyShare?.title//标题
            web.setDescription(babyShare?.summary)//描述
            web.setThumb(image)  //本地缩略图

            ShareAction(this@InviteFamilyActivity).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
                    .setCallback(object : UMShareListener {
                        override fun onResult(p0: SHARE_MEDIA?) {
                            Log.i("Tag", p0.toString())
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {

                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            p1?.printStackTrace()
                        }

                        override fun onStart(p0: SHARE_MEDIA?) {

                        }
                    })
                    .open()
        }
    }

    private fun initView() {
        val typeView: TextView = findViewById(R.id.btnType)
        typeView.text = array[selectIndex]
        findViewById<TextView>(R.id.btnType).setOnClickListener { v ->
            AlertDialog.Builder(this)
                    .setTitle("请选择")
                    .setSingleChoiceItems(array, selectIndex) { dialog, which ->
                        val typeView: TextView = findViewById(R.id.btnType)
                        typeView.text = array[which]
                        // Stores the choice: the invitation sends it, and the dialog opens with it
                        // checked next time.
                        selectIndex = which
                        dialog.dismiss()
                    }
                    .show()
        }
    }


    private fun initHead() {
        baseHeadView.showBackButton {
            finish()
        }
        baseHeadView.showTitle("邀请")
        baseHeadView.showHeadRightButton("确认") { option ->
            attemptAdd()
        }

    }

    private fun attemptAdd() {
        val edtPhone: EditText = findViewById(R.id.edtPhone)
        val phone = edtPhone.text.toString()
        // A request goes out only for a number that passes checkMobile. Anything else just shows a
        // toast.
        if (RegexUtils.checkMobile(phone)) {
            showProgressDialog()
            CommonUtil.hideSoftInput(this, findViewById(R.id.edtPhone))
            loadBabyShare(phone)
        } else {
            toast(this, "请输入受邀请人的手机号码")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the share SDK so it sees results returned to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The "id" key here is the one loadBabyShare reads.
         */
        fun getOpenIntent(context: Context, babyId: Int): Intent {
            val intent = Intent(context, InviteFamilyActivity::class.java)
            intent.putExtra("id", babyId)
            return intent
        }
    }
}
