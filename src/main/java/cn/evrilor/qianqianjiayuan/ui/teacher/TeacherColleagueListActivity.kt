/*
 * Shows a searchable list of colleagues, with a call and a one-to-one chat button on each row.
 * onCreate wires the views and header, then runs loadData once with an empty keyword. After that,
 * pull-to-refresh, every edit of the search text and the keyboard search action all call loadData
 * again. loadData fills the shared adapter and stops the refresh spinner on success and on failure
 * alike.
 */
package cn.evrilor.qianqianjiayuan.ui.teacher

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
import cn.evrilor.data.rx.teacher.Teacher
import cn.evrilor.data.rx.teacher.TeacherRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import com.netease.nim.uikit.api.NimUIKit
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_teacher_list.*

/**
 * 同事列表
 */
class TeacherColleagueListActivity : BaseHeadActivity() {

    val adapter = TeacherListAdapter()

    // Text last stored by the watcher; the keyboard search action reuses it instead of reading the
    // field.
    var keyword = ""
    // The request in flight, or null before the first load.
    var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list)

        // initView must run before loadData so the adapter's lateinit listener is set before any
        // row can be tapped.
        initView()
        initHead()

        loadData()
    }

    private fun loadData() {
        // Asks for offset 0 with a page size of 1000 in one call, so each load replaces the whole
        // list instead of appending. The keyword is empty on the first load. A new load drops the
        // one before, so an older keyword's reply never lands last.
        loading?.dispose()
        loading = TeacherRepository.getTeacherColleagueList(keyword,0,1000)
                .subscribe({
                    this.adapter.entities = it.data.list as ArrayList<Teacher>
                    this.adapter.notifyDataSetChanged()
                    swipeRefreshLayout.isRefreshing = false
                },
                        {
                            // On failure the rows stay as they were, and a toast shows the error
                            // message.
                            toast(this, it.message)
                            swipeRefreshLayout.isRefreshing = false
                        })
        addDisposable(loading)
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showTitle("同事列表")
    }

    private fun initView() {

        // A pull reloads with whatever keyword is current.
        swipeRefreshLayout.setOnRefreshListener { loadData() }
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@TeacherColleagueListActivity)
            adapter = this@TeacherColleagueListActivity.adapter
            this@TeacherColleagueListActivity.adapter.listener =
                    object : TeacherListAdapter.Listener {
                        override fun onCall(item: Teacher, position: Int) {
                            CommonUtil.dial(this@TeacherColleagueListActivity, item.mobile)
                        }

                        override fun onChat(item: Teacher, position: Int) {
                            NimUIKit.startP2PSession(this@TeacherColleagueListActivity, item.userName)
                        }

                        override fun onClick(item: Teacher, position: Int) {

                        }
                    }
        }

        edtSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each edit stores the text and reloads: typing "ab" starts two loads, and the
                // first is disposed when the second begins.
                keyword = s.toString()
                loadData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; other actions return false so default
                // handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData()
                    return true
                }
                return false
            }
        })

    }
}
