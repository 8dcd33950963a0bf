/*
 * Shows a screen with a head bar whose back button closes it, an image taken from the system
 * configuration, and a button that dials the selected kindergarten's contact number.
 */
package cn.evrilor.qianqianjiayuan.ui.video

import android.os.Bundle
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_school_video.*

class SchoolVideoActivity : BaseHeadActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initView, because its synthetic view properties need this layout to
        // be set.
        setContentView(R.layout.activity_school_video)
        initView()
        initHead()
    }

    private fun initHead() {
        baseHeadView.showTitle("校园视云")
        baseHeadView.showBackButton(View.OnClickListener { finish() })
    }

    private fun initView() {
        btnContact.setOnClickListener {
            // With no selected kindergarten or no mobile number, an empty string is passed to
            // dial.
            CommonUtil.dial(this@SchoolVideoActivity, DataCenter.selectKindergarten.value?.contactMobile ?: "")
        }

        Glide.with(ivImage).load(DataCenter.systemConfig?.gprsImageFull ?: "").into(ivImage)
    }
}
