/*
 * Hosts three tab pages in a pager that cannot be swiped, and listens on EventBus for login,
 * logout and token-failure events. On every resume it reloads either the teacher's class list or
 * the parent's baby list into DataCenter live data. The page fragments are found by the pager's
 * restore tag or created lazily, so the adapter and the tab listeners share the same instances.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package cn.evrilor.qianqianjiayuan.ui.main

import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import cn.jpush.android.api.JPushInterface
import cn.evrilor.base.base.BaseActivity
import cn.evrilor.data.event.LogoutEvent
import cn.evrilor.data.event.TokenFailEvent
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.event.LoginSuccessEvent
import cn.evrilor.qianqianjiayuan.extension.isLoginOrOpen
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity
import cn.evrilor.qianqianjiayuan.ui.chat.ChatFragment as MainChatFragment
import cn.evrilor.qianqianjiayuan.ui.home.HomeFragment
import cn.evrilor.qianqianjiayuan.ui.user.UserCenterFragment

import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Time of the last back press in milliseconds. Because it starts at 0, the difference on the
     * first press is huge, so the first press always shows the toast instead of exiting.
     */
    var mExitTime = 0L
    /**
     * 刘海高度
     */
    val cutoutTop = MutableLiveData<Int>()

    /**
     * The lazy delegate resolves each page only once per activity. Looking up the restored
     * fragment first stops a second copy from being created after the activity is recreated.
     */
    val homeFragment by lazy { restoredPage(0) as HomeFragment? ?: HomeFragment() }
    val mainChatFragment by lazy { restoredPage(1) as MainChatFragment? ?: MainChatFragment() }
    val userCenterFragment by lazy { restoredPage(2) as UserCenterFragment? ?: UserCenterFragment() }

    /** The page that the fragment manager restored for this position after a recreation, if any. */
    private fun restoredPage(position: Int) = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")

    /**
     * The pages are the ones the fragment manager restored, or created with the activity, and
     * handed out by the adapter. This lets the tab listeners call them directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        initListener()
        // Registration must come before any event is posted, or the login, logout and
        // token-failure handlers below never run.
        EventBus.getDefault().register(this)
        DataCenter.loadSelectKindergarten()
    }

    private fun initViews() {

        showMessage(0)
        viewPager.setPagingEnabled(false)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {

                when (position) {
                    0 -> return homeFragment
                    1 -> return mainChatFragment
                    2 -> return userCenterFragment
                    else -> return HomeFragment()
                }
            }

            override fun getCount(): Int {
                return 3
            }
        }
        // There are only three pages, so this keeps all of them attached and a tab switch never
        // destroys one.
        viewPager.offscreenPageLimit=3
    }

    private fun initListener() {
        mainTabHome.setOnClickListener {
            // Tapping Home while it is already showing does not change the page; it calls refresh
            // on the home fragment instead.
            if(!viewPager.currentItem.equals(0)){
                viewPager.setCurrentItem(0, false)
            }else{
                homeFragment.refresh()//重复点击则刷新
            }

        }
        mainTabChat.setOnClickListener {
            viewPager.setCurrentItem(1, false)
        }
        mainTabUserCenter.setOnClickListener {
            viewPager.setCurrentItem(2, false)
        }
    }

    /**
     * 双击退出
     */
    override fun onBackPressed() {
        // Example: a press at 10000 ms stores 10000 and shows the toast. A second press at 11500
        // ms gives 1500, which is under 2000, so the activity exits. A second press at 12500 ms
        // would instead show the toast again and store 12500.
        if (System.currentTimeMillis() - mExitTime < 2000) {
            super.onBackPressed()
        } else {
            mExitTime = System.currentTimeMillis()
            toast("再按一次返回键退出")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnent(event: LoginSuccessEvent) {
        if (CommonHelper.isDriver()) {
            // For a driver, the selected class is posted as null, the same value loadData posts
            // for drivers.
            DataCenter.selectClass.postValue(null)
        }
    }



    /**
     * 退出登录通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnent(logoutEvent: LogoutEvent) {
        isLoginOrOpen()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnent(event: TokenFailEvent) {
        toast("当前用户授权已失效，请重新登录")
        // If there is no user, the call falls back to alias 0.
        JPushInterface.deleteAlias(this, AccountRepository.getUser()?.id ?: 0)
        //授权失效，登出
        CommonHelper.logout()

        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("tokenFail", true)
        // Clearing the task makes the login screen the only activity left. The finish call below
        // also closes this activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * 加载数据
     */
    fun loadData() {
        // Teachers who are drivers get a null class, other teachers load their classes, and
        // everyone else loads their babies. Nothing happens when the user is not logged in.
        if (AccountRepository.isLogin()) {//判断是否登录
                if (CommonHelper.isTeacher()) {
                if (CommonHelper.isDriver()) {
                    DataCenter.selectClass.postValue(null)
                } else {
                    loadClass()
                }
            } else {
                loadBaby()
            }

        }
    }

    /**
     * A zero or negative count hides the unread marker. Any positive count shows it, without
     * displaying the number.
     */
    fun showMessage(count: Int) {
        if (count > 0) {
            unReadTips.visibility = View.VISIBLE
        } else {
            unReadTips.visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one right after onCreate, so the lists
        // are refreshed each time the screen returns.
        loadData()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * 加载老师班级列表
     */
    private fun loadClass() {
        // On success, the selection and list are read back from AccountRepository rather than
        // taken from the response. A failure posts nothing, so DataCenter keeps its earlier
        // values.
        addDisposable(BabyRepository.getTeacherClass(AccountRepository.getUser().id ?: 0)?.subscribe({
            DataCenter.selectClass.postValue(AccountRepository.getUserSelectClass())
            DataCenter.classList.postValue(AccountRepository.getUserClassList())
        }, {

        }))
    }

    /**
     * 加载家长宝宝列表
     */
    private fun loadBaby() {
        // The baby list is posted before the selected baby, and the selected baby is read from
        // AccountRepository after the request succeeds. A failure leaves both values unchanged.
        addDisposable(BabyRepository.getUserBaby(AccountRepository.getUser().id ?: 0, 0, 100)?.subscribe({
            DataCenter.babyList.postValue(AccountRepository.getUserBabyList())
            DataCenter.selectBaby.postValue(AccountRepository.getUserSelectChild())
        }, {

        }))
    }
}
