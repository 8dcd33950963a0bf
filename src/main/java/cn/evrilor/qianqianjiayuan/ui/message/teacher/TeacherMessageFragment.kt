/*
 * Shows teacher messages in a RecyclerView, fetched in pages of 20 starting at page 0. firstLoad
 * resets to page 0 and replaces the adapter's list. loadNext runs when the list is scrolled to the
 * bottom, asks for the following page and appends it. Both methods share page, isLoading, isEnd
 * and nextDisposable: isLoading blocks overlapping next-page requests, isEnd stops paging after an
 * empty page, and firstLoad cancels a pending next page. Reloads also come from pull-to-refresh
 * and from each SendTeacherMessageEvent. Tapping an item opens its detail screen, and its
 * read-record action opens the reader list.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.base.BaseHeadFragment
import cn.evrilor.data.rx.message.MessageRepository
import cn.evrilor.data.rx.message.TeacherMessage
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.event.SendTeacherMessageEvent
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.message.teacher.adapter.TeacherMessageAdapter
import cn.evrilor.qianqianjiayuan.ui.view.OnVerticalScrollListener

import java.net.ConnectException
import java.net.SocketTimeoutException

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherMessageFragment : BaseHeadFragment() {

    val adapter: TeacherMessageAdapter = TeacherMessageAdapter()
    /**
     * Page size sent with every request, both for the first page and for the next ones.
     */
    val size = 20
    var page = 0
    /**
     * Set only by loadNext on an empty page, and cleared again when firstLoad succeeds.
     */
    var isEnd = false
    /**
     * Guards loadNext only; firstLoad never sets it, it only clears it.
     */
    var isLoading = false
    // The pending next-page request; firstLoad drops it, so its page is not appended to the new list.
    var nextDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.fragment_message_list, container, false)
        EventBus.getDefault().register(this)
        return setContentView(contentView)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Delivered on the main thread, and every posted event reloads the list from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnent(event: SendTeacherMessageEvent) {
        firstLoad()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading view stays up until either callback of firstLoad hides it.
        baseLoadingView.showLoading()
        initViews()
        firstLoad()
    }


    private fun initViews() {

        baseHeadView.hideBaseHead()
        baseHeadView.hideDivideLine()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // This can fire many times in a row; the isLoading and isEnd checks in loadNext turn the
        // extra calls into no-ops.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                loadNext()
            }

            override fun onScrolledDown() {
                super.onScrolledDown()
            }
        })

        adapter.listener = (object : TeacherMessageAdapter.Listener {
            override fun onClick(item: TeacherMessage, position: Int) {
                startActivity(TeacherMessageDetailActivity.getOpenIntent(context!!,item))
            }

            override fun viewMoreReadRecord(item: TeacherMessage, position: Int) {
                startActivity(TeacherReadRecordActivity.getOpenIntent(context!!,item))
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            firstLoad()
        }


    }




    fun firstLoad() {
        page = 0
        // A disposed request never reaches its callbacks, so isLoading is cleared here, or
        // loadNext would stay blocked.
        nextDisposable?.dispose()
        isLoading = false
        baseEmptyView.hideEmptyView()
        // If getTeacherMessageList returns null, no request is sent and the loading and refresh
        // indicators keep their state.
        addDisposable(
                MessageRepository.getTeacherMessageList(page, size)?.subscribe({

                    // Clearing first makes page 0 replace the old rows instead of being added
                    // after them.
                    adapter.entities.clear()
                    adapter.entities.addAll(it.data.list)
                    adapter.notifyDataSetChanged()
                    baseLoadingView.hideLoading()
                    // Reset only on success, so a failed reload keeps the earlier end-of-list
                    // state.
                    isEnd = false
                    // The empty view is shown when the first page leaves the adapter with no
                    // items.
                    if (adapter.itemCount == 0) {
                        baseEmptyView.showEmptyView(R.drawable.img_information_no_information, "暂无消息")
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                }, {
                    // Connection and timeout errors get a generic network toast; any other error
                    // shows its own message.
                    if (it is ConnectException || it is SocketTimeoutException) {
                        toast("请检查网络是否正常")
                    } else {
                        toast(it.message)
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    baseLoadingView.hideLoading()

                })
        )
    }


    fun loadNext() {
        if (isLoading || isEnd) {
            return
        }
        isLoading = true
        // Incremented before the request: after firstLoad, page is 0, so the first scroll to the
        // bottom asks for page 1.
        page++
        nextDisposable =
                MessageRepository.getTeacherMessageList(page, size)?.subscribe({

                    // an empty page means there is nothing more to load
                    if (it.data.list.size == 0) {
                        isEnd = true
                    }
                    // An empty page adds nothing but still refreshes the adapter.
                    adapter.entities.addAll(it.data.list)
                    adapter.notifyDataSetChanged()
                    isLoading = false

                }, {
                    if (it is ConnectException || it is SocketTimeoutException) {
                        toast("请检查网络是否正常")
                    } else {
                        toast(it.message)
                    }
                    // The failed page is asked for again by the next scroll.
                    page--
                    isLoading = false
                })
        // Also registered with the fragment's disposables, while the field keeps a handle so
        // firstLoad can cancel just this request.
        addDisposable(nextDisposable)

    }

    companion object


}
