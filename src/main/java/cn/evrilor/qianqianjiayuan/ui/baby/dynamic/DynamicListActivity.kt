/*
 * Shows a paged list of dynamics, 20 per request, for the selected class when the user is a
 * teacher and for the selected baby otherwise. onCreate shows the loading view and calls
 * firstLoad, which replaces the adapter's rows with page 0. Scrolling to the bottom calls loadNext
 * to append the next page, and pull-to-refresh runs firstLoad again. Each subscription goes to
 * addDisposable. The paging subscription is also kept in nextDisposable so that a refresh can
 * cancel it. Tapping a row opens either a detail screen or a photo preview.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.dynamic

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.Dynamic
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.view.OnVerticalScrollListener

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_dynamic_list.*

/**
 * 宝宝 动态 列表
 */
class DynamicListActivity : BaseHeadActivity() {
    // Zero-based page index. firstLoad resets it to 0, and loadNext increments it before each
    // request, so the first scroll to the bottom asks for page 1. A failed page is counted back,
    // so the next scroll asks for it again.
    var page = 0
    // Page size passed to every repository call in both firstLoad and loadNext.
    val size = 20
    // One adapter instance for the activity's lifetime: firstLoad clears and refills its entities,
    // and loadNext only appends to them.
    val adapter = DynamicListAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_list)
        initViews()
        baseLoadingView.showLoading()
        firstLoad()

    }

    private fun initViews() {
        baseHeadView.showTitle("动态详情")
        baseHeadView.showBackButton(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        adapter.listener = object : DynamicListAdapter.Listener {
            override fun onClick(item: Dynamic, position: Int) {
                // Only an exact "WONDERFUL" type opens the detail screen. Every other type
                // previews imageFull as a one-photo list that starts at index 0.
                if (item.dynamicType == "WONDERFUL") {
                    DynamicWonderfulDetailActivity.open(this@DynamicListActivity, item)
                } else {
                    PhotoPickerHelper.preViewPhoto(this@DynamicListActivity, arrayListOf(item.imageFull), 0)
                }
            }
        }


        // Only onScrolledToBottom does work here. onScrolledDown just defers to the base listener.
        recyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                loadNext()
            }

            override fun onScrolledDown() {
                super.onScrolledDown()
            }

        })

        // A pull-to-refresh restarts from page 0 and leaves the loading view alone. That view is
        // only shown by onCreate.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                firstLoad()
            }
        })

    }


    fun firstLoad() {
        page = 0
        // A next page still in flight belongs to the old list, so it is dropped.
        nextDisposable?.dispose()
        isLoading = false
        // The role picks both the id source and the repository method. loadNext tests the role the
        // other way round but keeps the same mapping: teacher to class, anyone else to baby.
        if (CommonHelper.isTeacher()) {
            // With no class selected, the id falls back to 0 and the request is still sent.
            val classId = (DataCenter.selectClass.value ?: null)?.classId ?: 0
            addDisposable(BabyRepository.getClassBabyDynamic(classId, page, size)
                    ?.subscribe(Consumer { t ->
                        adapter.entities.clear()
                        adapter.entities.addAll(t.data.list)
                        adapter.notifyDataSetChanged()
                        baseLoadingView.hideLoading()
                        swipeRefreshLayout.isRefreshing=false
                    }, Consumer {
                        swipeRefreshLayout.isRefreshing=false
                        baseLoadingView.hideLoading()
                    }))

        } else {
            val babyId = (DataCenter.selectBaby.value ?: null)?.babyId ?: 0
            addDisposable(BabyRepository.getBabyDynamic(babyId, page, size)
                    ?.subscribe(Consumer { t ->
                        adapter.entities.clear()
                        adapter.entities.addAll(t.data.list)
                        adapter.notifyDataSetChanged()
                        baseLoadingView.hideLoading()
                        swipeRefreshLayout.isRefreshing=false
                    }, Consumer {
                        swipeRefreshLayout.isRefreshing=false
                        baseLoadingView.hideLoading()
                    }))
        }
    }

    // Guards loadNext against repeated bottom-scroll callbacks while a page is in flight. Both the
    // success and error callbacks clear it, and so does firstLoad.
    var isLoading = false
    // Holds only the most recent loadNext subscription, so firstLoad can cancel exactly that one
    // request.
    var nextDisposable: Disposable? = null

    fun loadNext() {
        if (isLoading) {
            return
        } else {
            isLoading = true
        }
        // For example, after firstLoad the first bottom scroll requests page 1 and the next
        // requests page 2. If page 2 fails, page drops back to 1, so the following scroll asks for
        // 2 again.
        page++

        if (!CommonHelper.isTeacher()) {
            val babyId = (DataCenter.selectBaby.value ?: null)?.babyId ?: 0
            nextDisposable = BabyRepository.getBabyDynamic(babyId, page, size)
                    ?.subscribe(Consumer { t ->
                        adapter.entities.addAll(t.data.list)
                        adapter.notifyDataSetChanged()
                        isLoading = false
                    }, Consumer {
                        page--
                        isLoading = false
                    })
            addDisposable(nextDisposable)
        } else {
            val classId = (DataCenter.selectClass.value ?: null)?.classId ?: 0
            nextDisposable = BabyRepository.getClassBabyDynamic(classId, page, size)
                    ?.subscribe(Consumer { t ->
                        adapter.entities.addAll(t.data.list)
                        adapter.notifyDataSetChanged()
                        isLoading = false
                    }, Consumer {
                        page--
                        isLoading = false
                    })
            addDisposable(nextDisposable)
        }
    }

}
