/*
 * Lists the user's collected news with paging, pull-to-refresh and delete on long press. firstLoad
 * fetches page 0 and replaces the adapter list. loadNext runs when the list reaches the bottom,
 * fetches the next page of size items and appends it. isLoading blocks overlapping next-page
 * requests, and isEnd stops paging after an empty page. A delete is confirmed in a dialog, sent to
 * NewsRepository, then applied to the local list, and the list reloads when it becomes empty.
 */
package cn.evrilor.qianqianjiayuan.ui.collect

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import cn.evrilor.data.rx.news.News
import cn.evrilor.data.rx.news.NewsRepository
import cn.evrilor.data.rx.news.UserCollect
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.home.NewsDetailActivity
import cn.evrilor.qianqianjiayuan.ui.view.OnVerticalScrollListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseHeadActivity() {

    lateinit var context: Context

    val adapter = CollectAdapter()

    // Page size sent with every collect request.
    val size = 20

    // Zero-based index of the last page asked for. loadNext raises it before its request and
    // lowers it again if the request fails.
    var page = 0

    // True while a next-page request is in flight, so repeated bottom-scroll events send no
    // duplicate requests.
    var isLoading = false

    // The pending next-page request; firstLoad drops it, so its page is not appended to the new list.
    var nextDisposable: Disposable? = null

    // Set when a next page comes back empty, and cleared only when a firstLoad succeeds.
    var isEnd = false

    // context must be set before initViews, which builds the layout manager from it. firstLoad
    // runs last, after the adapter and listeners are wired.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        context = this
        initViews()
        initHead()
        firstLoad()
    }

    private fun initHead() {
        baseHeadView.showTitle("我的收藏")
        baseHeadView.showBackButton(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    private fun initViews() {
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL

        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledDown() {
                super.onScrolledDown()
            }
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                // Fires on each bottom-scroll event; the guards inside loadNext filter out the
                // repeats.
                loadNext()
            }
        })


        adapter.listener = object : CollectAdapter.Listener {
            override fun onLongClick(item: UserCollect, position: Int) {
                attemptDelete(item, position)
            }

            override fun onClick(item: UserCollect, position: Int) {
                // news is forced non-null, so tapping a record without news throws.
                NewsDetailActivity.open(context, item.news!!)
            }
        }

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                firstLoad()
            }
        })
    }

    private fun attemptDelete(item: UserCollect, position: Int) {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("取消该篇收藏？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // A null id falls back to 0 in the delete request.
                        val disposable = NewsRepository.deleteCollect(item.id ?: 0)
                                ?.subscribe(
                                        object : Consumer<ApiResponseBean<News?>> {
                                            override fun accept(bean: ApiResponseBean<News?>) {
                                                // Rows bound after the removed one still hold their
                                                // old positions, so the following range is rebound.
                                                // Example: deleting position 2 of 5 leaves 4 items
                                                // and rebinds positions 2 and 3. Deleting the last
                                                // row leaves position equal to itemCount, and
                                                // nothing is rebound.
                                                adapter.entities.removeAt(position)
                                                adapter.notifyItemRemoved(position)
                                                if (position != adapter.itemCount) {
                                                    adapter.notifyItemRangeChanged(position, adapter.itemCount - position)
                                                }
                                                if (adapter.itemCount == 0) {
                                                    // Reloads page 0 to bring in any entries from later
                                                    // pages or to show the empty view.
                                                    firstLoad()
                                                }
                                                dismissProgressDialog()
                                            }
                                        },
                                        object : Consumer<Throwable> {
                                            override fun accept(e: Throwable) {
                                                dismissProgressDialog()
                                                toast(this@MyCollectActivity, e.message)
                                            }
                                        }
                                )
                        addDisposable(disposable)
                        showProgressDialog(disposable)
                    }
                })
                .show()
    }

    // page is reset and the pending next-page request is dropped, so scrolling starts over from
    // page 1 after this load. isLoading is cleared so that a cancelled request cannot keep paging
    // blocked.
    fun firstLoad() {
        page = 0
        nextDisposable?.dispose()
        isLoading = false
        baseEmptyView.hideEmptyView()
        addDisposable(
                NewsRepository.getCollectNews(page, size)?.subscribe(object : Consumer<ApiResponseListBean<UserCollect?>> {
                    override fun accept(bean: ApiResponseListBean<UserCollect?>) {
                        adapter.entities.clear()
                        // Replaces the whole list. The cast relies on the repository returning an
                        // ArrayList.
                        adapter.entities.addAll(bean.data.list as ArrayList<UserCollect>)
                        adapter.notifyDataSetChanged()
                        baseLoadingView.hideLoading()
                        isEnd = false
                        if (adapter.itemCount == 0) {
                            // The empty view is shown only when page 0 has no entries. It was
                            // hidden before the request so a refresh that finds entries does not
                            // leave it up.
                            baseEmptyView.showEmptyView(R.drawable.img_my_collected_bg, "暂无收藏哦~")
                        }
                        swipeRefreshLayout.isRefreshing = false
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // Connection and timeout failures show a network hint, and other errors
                        // show their own message. The current list stays as it is.
                        if (e is ConnectException || e is SocketTimeoutException) {
                            toast(this@MyCollectActivity, "请检查网络是否正常")
                        } else {
                            toast(this@MyCollectActivity, e.message)
                        }
                        swipeRefreshLayout.isRefreshing = false
                        baseLoadingView.hideLoading()
                    }
                })
        )
    }

    fun loadNext() {
        if (isLoading || isEnd) {
            return
        }
        isLoading = true
        // Raised before the request, so the first scroll after firstLoad asks for page 1.
        page++
        nextDisposable =
                NewsRepository.getCollectNews(page, size)?.subscribe(object : Consumer<ApiResponseListBean<UserCollect?>> {
                    override fun accept(bean: ApiResponseListBean<UserCollect?>) {
                        val list = bean.data.list
                        // Only an empty page ends paging. A short but non-empty page leaves isEnd
                        // false, so one more request follows, and that one returns empty.
                        if (list.size == 0) {
                            isEnd = true
                        }
                        adapter.entities.addAll(list as ArrayList<UserCollect>)
                        adapter.notifyDataSetChanged()
                        isLoading = false
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        if (e is ConnectException || e is SocketTimeoutException) {
                            toast(this@MyCollectActivity, "请检查网络是否正常")
                        } else {
                            toast(this@MyCollectActivity, e.message)
                        }
                        // The failed page is asked for again by the next scroll.
                        page--
                        isLoading = false
                    }
                })
        // Kept in nextDisposable for firstLoad to cancel, and also registered with the base
        // activity's disposables.
        addDisposable(nextDisposable)
    }
}
