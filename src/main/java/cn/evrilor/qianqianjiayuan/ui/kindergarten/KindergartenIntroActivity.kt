/*
 * Shows the introduction, name and address of one kindergarten, loaded once when the screen is
 * created. For a teacher, the kindergarten id is the teacher's own kindergarten. Otherwise it is
 * the selected baby's kindergarten, falling back to 0. The head's right button opens the customer
 * list for DataCenter.selectKindergarten, which is a separate source from the id used for loading.
 */
package cn.evrilor.qianqianjiayuan.ui.kindergarten

import android.os.Bundle
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.dingding.edu.WebViewUtils
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.setting.CustomerListActivity

import kotlinx.android.synthetic.main.activity_kindergarten_intro.*

class KindergartenIntroActivity : BaseHeadActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kindergarten_intro)
        initView()
        initHead()
    }

    private fun initView() {
        var schoolId = 0
        if (CommonHelper.isTeacher()) {
            schoolId = CommonHelper.getKindergartenIdByTecher()
        } else {
            schoolId = DataCenter.selectBaby.value?.baby?.kindergartenId ?: 0
        }

        // The loading view is shown before the request and hidden in both the success and the
        // error callback.
        baseLoadingView.showLoading()
        addDisposable(KindergartenRepository.getKindergarten(schoolId)?.subscribe({
            // Only the first entry is used. An empty list leaves the web view, title and address
            // as the layout defines them.
            if (it.data.list.size > 0) {
                val kindergarten = it.data.list[0] as Kindergarten
                WebViewUtils.openWithoutBody(webView, kindergarten.introduction ?: "暂无介绍")
                tvTitle.text = kindergarten.name ?: ""
                tvAddress.text = kindergarten.location ?: ""
            }
            baseLoadingView.hideLoading()
        }, {
            toast(it?.message)
            baseLoadingView.hideLoading()
        }))
    }

    private fun initHead() {
        baseHeadView.showBackButton(android.view.View.OnClickListener { finish() })
        baseHeadView.showTitle("园区介绍")
        baseHeadView.showHeadRightButton("联系我们", View.OnClickListener {
            // Falls back to id 0 when no kindergarten is selected.
            startActivity(
                    CustomerListActivity.getOpenIntent(
                            DataCenter.selectKindergarten.value?.id ?: 0,
                            this@KindergartenIntroActivity
                    ))
        })
    }


}
