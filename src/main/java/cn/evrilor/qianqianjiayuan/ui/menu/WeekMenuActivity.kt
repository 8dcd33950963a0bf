/*
 * Shows the current week's kindergarten menu in a vertical list with pull-to-refresh. onCreate
 * picks the kindergarten id, either from the teacher's record or from the selected baby, then sets
 * up the header and list and starts the first load. loadData runs again on every swipe refresh and
 * replaces the adapter's whole list with the repository result. Both the success and error paths
 * reset the loading and refresh indicators, so a failed load does not leave a spinner showing.
 */
package cn.evrilor.qianqianjiayuan.ui.menu

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.data.rx.kindergarten.Menu
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper

import kotlinx.android.synthetic.main.activity_week_menu.*

import java.net.ConnectException
import java.net.SocketTimeoutException

class WeekMenuActivity : BaseHeadActivity() {
    /**
     * Stays 0 for a non-teacher when no baby is selected or the baby has no kindergarten id, and
     * the request is then made with 0.
     */
    var kindergartenId: Int = 0
    val adapter = WeekMenuAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_week_menu)


        // Must be set before loadData runs, because each request reads it at call time.
        kindergartenId = if (CommonHelper.isTeacher()) {
            CommonHelper.getKindergartenIdByTecher()
                    .toInt()
        } else {
            val baby = DataCenter.selectBaby.value
            baby?.baby?.kindergartenId ?: 0
        }

        initHead()

        initView()
        loadData()

    }

    //加载数据
    private fun loadData() {
        // Each load starts from the loading state and hides any empty view left over from an
        // earlier result.
        baseLoadingView.showLoading()
        baseEmptyView.hideEmptyView()
        // The subscription is passed to addDisposable rather than kept here.
        addDisposable(KindergartenRepository.getKindergartenMenuThisWeek(kindergartenId)
                .subscribe({
                    baseLoadingView.hideLoading()
                    // Clearing before addAll makes a refresh replace the list instead of appending
                    // to it.
                    adapter.entities.clear()
                    adapter.entities.addAll(it.data.list)
                    adapter.notifyDataSetChanged()
                    baseLoadingView.hideLoading()
                    swipeRefreshLayout.isRefreshing = false


                    // Checked after the swap, so an empty list from the server shows the empty
                    // picture and message.
                    if (adapter.itemCount == 0) {
                        baseEmptyView.showEmptyView(R.drawable.img_this_week_the_menu_no_recipe, "本周暂无菜谱")
                    }
                }, {
                    swipeRefreshLayout.isRefreshing = false
                    baseLoadingView.hideLoading()
                    // Connection failures and timeouts show a fixed network prompt, and any other
                    // error shows its own message.
                    if (it is ConnectException || it is SocketTimeoutException) {
                        toast("请检查网络是否正常")
                    } else {
                        toast(it.message)
                    }

                }))
    }

    private fun initView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        adapter.listener = object : WeekMenuAdapter.Listener {
            override fun onClick(item: Menu, position: Int) {

            }
        }

        // Pulling down reruns loadData with the same kindergartenId.
        swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
        baseHeadView.showTitle("本周菜谱")
    }
}
