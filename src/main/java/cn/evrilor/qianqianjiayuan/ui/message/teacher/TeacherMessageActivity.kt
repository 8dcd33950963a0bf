/*
 * Shows two tabs in a ViewPager linked to tabHead. The first tab lists teacher messages, and the
 * second lists park notices from MessageListFragment.getFragment(-1). The add button opens
 * SendMessageActivity, and for drivers it is made invisible. The back button finishes the
 * activity, while initHead does nothing.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.message.MessageListFragment

import kotlinx.android.synthetic.main.activity_teacher_message.*

import android.content.Intent

class TeacherMessageActivity : BaseHeadActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        //设置文字颜色深
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The light status bar flag is set before super.onCreate.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_message)

        initHead()
        initView()
    }

    private fun initView() {
        ibtBack.setOnClickListener {
            finish()
        }
        // FragmentPagerAdapter calls getItem only when the fragment for a page is not already held
        // by the fragment manager.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                // Page titles follow the same index order as getItem.
                return if (position == 0) "老师消息" else "园区通知"
            }

            override fun getCount(): Int {
                return 2
            }

            override fun getItem(position: Int): Fragment {
                return if (position == 0) TeacherMessageFragment() else MessageListFragment.getFragment(-1)
            }
        }
        tabHead.setupWithViewPager(viewPager)
        if (CommonHelper.isDriver())
            // INVISIBLE keeps the button's space in the layout, and its click handler is still
            // attached.
            ibtAdd.visibility = View.INVISIBLE
        ibtAdd.setOnClickListener {
            startActivity(Intent(this, SendMessageActivity::class.java))
        }

    }


    /**
     * Left empty; onCreate still calls it before initView.
     */
    private fun initHead() {
    }


}
