/*
 * Shows a paged list of wonderful items, either for the selected class (teacher accounts) or for
 * the selected baby (other accounts), reading the selection from DataCenter LiveData. Selection or
 * permission changes, pull-to-refresh and a RESULT_OK return from AddWonderfulActivity all call
 * firstLoad, which goes back to page 0 and replaces the list. Scrolling to the bottom calls
 * loadNext, which appends the next page. page, isLoading and nextDisposable are the state the two
 * loads share.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.Wonderful
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.view.OnVerticalScrollListener
import cn.evrilor.qianqianjiayuan.ui.wonderful.adapter.WonderfulListAdapter

import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException

import kotlinx.android.synthetic.main.activity_wonderful_list.*

class WonderfulListActivity : BaseHeadActivity() {

    // Zero-based index of the last page requested. firstLoad sets it to 0, loadNext raises it
    // before asking and lowers it again if the request fails.
    var page = 0
    // Keeps repeated scroll-to-bottom events from starting overlapping page requests. Both
    // callbacks in loadNext clear it, and firstLoad when it drops the pending request.
    var isLoading = false
    // The pending next-page request; firstLoad drops it, so its page is not appended to the new list.
    var nextDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wonderful_list)

        initViews()
        initHead()
        initData()

        // Teacher accounts load at once from the selected class. Other accounts wait for the
        // permission observer in initData to decide.
        if (CommonHelper.isTeacher()) {
            if (CommonHelper.isDriver()) {
                toast(this, "司机账号无法使用该功能")
                finish()
            }
            firstLoad()
        }
    }

    private fun initData() {
        DataCenter.selectBabyPermission.observe(this, Observer {
            if (!CommonHelper.isTeacher()) {
                // A null permission, or a null or false wonderfulStatus, falls to else and shows
                // the not-open fragment.
                when (it?.wonderfulStatus) {
                    true -> {
                        baseLoadingView.showLoading()
                        firstLoad()
                        hideNoOpenView()
                    }
                    else -> showNoOpenView()
                }
            }
        })
        DataCenter.selectBaby.observe(this, Observer {
            if (!CommonHelper.isTeacher()) {
                selectHeadView.showData(it)
            }
        })
        // For teachers, every class value this LiveData emits triggers a fresh load, including the
        // current value delivered on observe.
        DataCenter.selectClass.observe(this, Observer {
            if (CommonHelper.isTeacher()) {
                selectHeadView.showClass(it)
                firstLoad()
            }
        })

    }

    private fun initHead() {
        selectHeadView.setTitle("精彩时刻")
        selectHeadView.showBackButton { finish() }
    }

    private fun initViews() {

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledDown() {
                super.onScrolledDown()
            }

            // Reaching the bottom is the only paging trigger, and loadNext ignores it while a page
            // is still in flight.
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                loadNext()
            }
        })

        adapter.listener = (object : WonderfulListAdapter.Listener {
            override fun onClick(item: Wonderful, position: Int) {
            }
        })

        swipeRefreshLayout.setOnRefreshListener { firstLoad() }

        if (CommonHelper.isTeacher()) {
            ibtAdd.visibility = View.VISIBLE
        } else {
            ibtAdd.visibility = View.GONE
        }

        ibtAdd.setOnClickListener {
            // Request code 188 ties this launch to onActivityResult, which reloads only when the
            // add screen returns RESULT_OK.
            startActivityForResult(Intent(this, AddWonderfulActivity::class.java), 188)
        }

        selectHeadView.setNameListner {
            if (CommonHelper.isTeacher()) {
                CommonHelper.showSelectClassDialog(this)
            } else {
                CommonHelper.showSelectBabyDialog(this)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            firstLoad()
        }
    }

    val wonderfulEmptyFragment: WonderfulEmptyFragment =
        WonderfulEmptyFragment.getFragment(DataCenter.systemConfig?.wonderfulImageFull ?: "")

    private fun showNoOpenView() {
        // The fragment replaces what is in flContent. hideNoOpenView only hides it, so it stays in
        // the manager and can be shown again.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, wonderfulEmptyFragment).show(wonderfulEmptyFragment).commit()
    }

    private fun hideNoOpenView() {
        supportFragmentManager.beginTransaction().hide(wonderfulEmptyFragment).commit()
    }


    val adapter = WonderfulListAdapter()
    // Items asked for per page, by both loads.
    val size = 20


    fun firstLoad() {
        page = 0
        nextDisposable?.dispose()
        // The disposed request never reaches its callbacks, so without this reset the flag would
        // block paging.
        isLoading = false
        hideEmpty()
        val classId: Int?
        val babyId: Int?
        if (CommonHelper.isTeacher()) {
            // Teachers query by class and parents by baby, with the other id passed as null. A
            // missing selection becomes id 0.
            classId = DataCenter.selectClass.value?.classId ?: 0
            babyId = null
        } else {
            classId = null
            babyId = DataCenter.selectBaby.value?.babyId ?: 0
            // Only the parent path calls updateWonderfulReadStatus, and it does so on every first
            // load.
            HomeRepository.updateWonderfulReadStatus(babyId)
        }
        addDisposable(BabyRepository.getBabyWonderfuls(classNoId = classId, babyId = babyId, page = page, size = size)?.subscribe({
            // The first page replaces the list. The empty area is shown only if that page held no
            // items.
            adapter.entities.clear()
            adapter.entities.addAll(it.data!!.list!!)
            adapter.notifyDataSetChanged()
            baseLoadingView.hideLoading()
            swipeRefreshLayout.isRefreshing = false
            if (adapter.itemCount == 0) showEmpty()
        }, {
            // Connection and timeout errors get a fixed network hint; other errors show their own
            // message.
            if (it is ConnectException || it is SocketTimeoutException) {
                toast(this, "请检查网络是否正常")
            } else {
                toast(this, it.message)
            }
            swipeRefreshLayout.isRefreshing = false
            baseLoadingView.hideLoading()
        }))
    }

    fun hideEmpty() {
        emptyArea.visibility = View.GONE
    }

    fun showEmpty() {
        emptyArea.visibility = View.VISIBLE
    }

    // Example: after firstLoad, page is 0. The first bottom scroll sets it to 1 and requests page
    // 1. If that fails, page drops back to 0, so the next scroll requests page 1 again.
    fun loadNext() {
        if (isLoading) return;
        isLoading = true
        page += 1
        val classId: Int?
        val babyId: Int?
        if (CommonHelper.isTeacher()) {
            classId = DataCenter.selectClass.value?.classId ?: 0
            babyId = null
        } else {
            classId = null
            babyId = DataCenter.selectBaby.value?.babyId ?: 0
        }

        nextDisposable = BabyRepository.getBabyWonderfuls(classNoId = classId, babyId = babyId, page = page, size = size)?.subscribe({
            // Each successful page is appended, and an empty page leaves the list unchanged while
            // page stays advanced.
            adapter.entities.addAll(it.data!!.list!!)
            adapter.notifyDataSetChanged()
            isLoading = false
        }, {
            if (it is ConnectException || it is SocketTimeoutException) {
                toast(this, "请检查网络是否正常")
            } else {
                toast(this, it.message)
            }
            // The failed page is asked for again by the next scroll.
            page -= 1
            isLoading = false
        })
        // The request is registered with addDisposable like the first load, and is also kept in
        // nextDisposable so firstLoad can cancel it.
        addDisposable(nextDisposable)
    }

}
