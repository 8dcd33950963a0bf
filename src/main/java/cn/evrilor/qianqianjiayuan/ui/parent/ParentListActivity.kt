/*
 * Shows a searchable list of parents and lets the user dial or chat with any of them. onCreate
 * sets the layout, wires the views and header, then runs the first load. After that, every edit to
 * the search box, the keyboard search action and pull-to-refresh all call loadData. loadData
 * fetches with the shared keyword, replaces the adapter's whole list and stops the refresh
 * spinner. The keyword and the single in-flight subscription are the state these paths share.
 */
package cn.evrilor.qianqianjiayuan.ui.parent

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.teacher.TeacherRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import com.netease.nim.uikit.api.NimUIKit
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_parent_list.*

class ParentListActivity : BaseHeadActivity() {

    var keyword = ""

    val adapter = ParentListAdapter()
    var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view references resolve
        // from this content view.
        setContentView(R.layout.activity_parent_list)
        initView()
        initHead()
        loadData()
    }

    private fun loadData() {
        // Every load asks for the same fixed range (0, 1000) with the current keyword; nothing
        // requests further pages. A new load drops the one before, so an older keyword's reply
        // never lands last.
        loading?.dispose()
        loading = TeacherRepository.getParentList(keyword, 0, 1000)
                        .subscribe({
                            // The whole list is swapped and fully redrawn, so earlier row
                            // positions no longer apply.
                            adapter.entities = it.data.list as ArrayList<User>
                            adapter.notifyDataSetChanged()
                            // The spinner is cleared on both success and failure, so a failed
                            // pull-to-refresh does not leave it spinning.
                            swipeRefreshLayout.isRefreshing = false
                        }, {
                            toast(this, it.message)
                            swipeRefreshLayout.isRefreshing = false
                        })
        // The subscription is also handed to the base class's addDisposable.
        addDisposable(loading)
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
        baseHeadView.showTitle("家长列表")
    }

    private fun initView() {
        // A pull-to-refresh reloads with whatever keyword is currently typed.
        swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The adapter reads this listener only when a row button is tapped, so setting it here is
        // in time.
        adapter.listener = object : ParentListAdapter.Listener {
            override fun onCall(item: User, position: Int) {
                CommonUtil.dial(this@ParentListActivity, item.mobile)
            }

            override fun onChat(item: User, position: Int) {
                // The chat session is keyed by the user's userName, not by their mobile number.
                NimUIKit.startP2PSession(this@ParentListActivity, item.userName)
            }

            // Tapping the row itself does nothing.
            override fun onClick(item: User, position: Int) {}
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Each keystroke starts a load. For example, typing "abc" fires three requests,
                // and because each load disposes the previous one, only the "abc" reply updates
                // the list.
                keyword = editable.toString()
                loadData()
            }
        })

        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, action: Int, event: KeyEvent?): Boolean {
                // 对键盘搜索键进行监听
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is already current from the text watcher, so this just fetches
                    // again. Returning true consumes the action.
                    loadData()
                    return true
                }
                // Other editor actions go to the default handling.
                return false
            }
        })
    }
}
