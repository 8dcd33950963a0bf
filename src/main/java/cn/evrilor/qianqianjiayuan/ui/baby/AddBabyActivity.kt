/*
 * Hosts a baby-details form fragment and submits its data as a new baby. onCreate inflates the
 * layout, sets up the header and attaches or recovers the form fragment. The header's right button
 * calls attemptAdd, which reads the fragment's data and sends it through BabyRepository. A
 * progress dialog stays up until the request succeeds or fails.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.app.Activity
import android.os.Bundle
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import io.reactivex.functions.Consumer

class AddBabyActivity : BaseHeadActivity(){

    /**
     * Reassigned in onCreate after recreation, so attemptAdd always reads the fragment that is
     * actually in flContent.
     */
    var babyBaseFragment = BaseBindBabyFragment()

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
            babyBaseFragment = supportFragmentManager.findFragmentById(R.id.flContent) as BaseBindBabyFragment
        }
    }

    private fun initHead() {
        baseHeadView.showTitle("添加宝宝")
        baseHeadView.showBackButton(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        baseHeadView.showHeadRightButton("完成", object : View.OnClickListener {
            override fun onClick(view: View) {
                attemptAdd()
            }
        })
    }

    private fun attemptAdd() {
        // If the form has no data yet, this yields null and nothing is submitted or shown.
        babyBaseFragment.addBabyData?.apply {
            identity = parent
        }?.let {
            // On success the screen closes with RESULT_OK for the launching activity.
            showProgressDialog(BabyRepository.editOrCreateBaby(it)?.subscribe(Consumer {
                toast(this@AddBabyActivity, "已添加")
                dismissProgressDialog()
                setResult(Activity.RESULT_OK)
                finish()
            }, Consumer {
                toast(this@AddBabyActivity, it.message)
                dismissProgressDialog()
            }), "正在提交…")
        }
    }
}
