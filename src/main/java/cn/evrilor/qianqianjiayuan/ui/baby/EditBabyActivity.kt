/*
 * Hosts BabyBaseFragment in edit mode. It decodes a UserBaby from the JSON "data" extra and passes
 * it to the fragment. The header's 完成 button sends the fragment's form through
 * BabyRepository.editOrCreateBaby. Avatar pick results arrive here and are forwarded to the
 * fragment.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

/**
 * 编辑宝宝信息
 */
class EditBabyActivity : BaseHeadActivity() {
    /**
     * A new instance is created even on recreation. onCreate then swaps it for the one the
     * FragmentManager restored.
     */
    var babyBaseFragment = BabyBaseFragment()
    /**
     * onActivityResult forwards a result to the fragment only when it has this request code and
     * RESULT_OK.
     */
    val REQUEST_CODE_AVATAR = 122
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_baby)
        initHead()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.flContent, babyBaseFragment)
                    .show(babyBaseFragment)
                    .commit()
        } else {
            // Recreated: the FragmentManager restored the form, so it is reused, not added again.
            babyBaseFragment = supportFragmentManager.findFragmentById(R.id.flContent) as BabyBaseFragment
        }
        // This runs on every creation, restored or not, so setEditMode always gets the baby from
        // the launching intent.
        val baby: UserBaby =
                GsonUtil.jsonToBean(intent.getStringExtra("data"), UserBaby::class.java)
        babyBaseFragment.setEditMode(baby)
    }

    private fun initHead() {
        baseHeadView.showTitle("编辑宝宝")
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showHeadRightButton("完成") {
            attemptAdd()
        }
    }

    /**
     * 添加宝宝
     */
    private fun attemptAdd() {
        // Null means the fragment's checks failed and already reported why, so nothing is sent.
        val addBabyData = babyBaseFragment.getAddBabyData() ?: return
        // The subscription and message go to showProgressDialog. On success, the activity closes
        // the dialog, returns RESULT_OK and finishes. On error, it shows the message and stays
        // open so the user can retry.
        showProgressDialog(BabyRepository.editOrCreateBaby(addBabyData)?.subscribe({
            toast("已编辑")
            dismissProgressDialog()
            setResult(Activity.RESULT_OK)
            finish()
        }, { e ->
            toast(e.message)
            dismissProgressDialog()
        }), "正在提交…")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_AVATAR &&
                resultCode == Activity.RESULT_OK) {
            babyBaseFragment.handlePickAvatar(data!!)
        }
    }

    companion object {
        /**
         * get启动intent
         *
         * @param context context
         * @return intent
         */
        fun getOpenIntent(context: Context, userBaby: UserBaby): Intent {
            // GsonUtil turns the baby into JSON under the key "data", the same key onCreate parses
            // back.
            val openIntent = Intent(context, EditBabyActivity::class.java)
            openIntent.putExtra("data", GsonUtil.objectToJson(userBaby))
            return openIntent
        }
    }
}
