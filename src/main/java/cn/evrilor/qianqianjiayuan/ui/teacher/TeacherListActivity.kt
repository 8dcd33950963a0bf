/*
 * Lists the teachers tied to the currently selected baby, with a search box, pull-to-refresh and
 * call and chat buttons on each row. onCreate wires the views and header, then loads once.
 * Refresh, each edit of the search text and the keyboard search action reload with the stored
 * keyword. loadData first checks the selection in DataCenter. With no class number it empties the
 * list and stops the spinner without a request; otherwise it asks for the teachers of the selected
 * baby id.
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
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import com.netease.nim.uikit.api.NimUIKit
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_teacher_list.*

class TeacherListActivity : BaseHeadActivity() {

    val adapter = TeacherListAdapter()

    var keyword = ""
    var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list)

        initView()
        initHead()

        loadData()
    }

    private fun loadData() {
        // The class number only decides whether to query; it is not sent with the request.
        val kindergartenClassNo = DataCenter.selectBaby.value?.baby?.kindergartenClassNo
        if (null == kindergartenClassNo) {
            this.adapter.entities = ArrayList()
            this.adapter.notifyDataSetChanged()
            // No callback will run on this path, so the spinner has to be stopped here.
            swipeRefreshLayout.isRefreshing = false
            return
        }
        // 0 is sent only when no baby id can be read from the selection.
        val babyId = DataCenter.selectBaby.value?.babyId ?: 0
        // Filters by baby and keyword from offset 0 with a page size of 1000, and replaces the
        // list on each load. A new load drops the one before, so an older keyword's reply never
        // lands last.
        loading?.dispose()
        loading = TeacherRepository.getTeacherList(babyId,keyword,0,1000)
                .subscribe({
                    // Each success replaces the entries and redraws every row.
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
        baseHeadView.showTitle("老师列表")
    }

    private fun initView() {

        swipeRefreshLayout.setOnRefreshListener { loadData() }
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@TeacherListActivity)
            adapter = this@TeacherListActivity.adapter
            // Assigned before the first load, so the adapter's lateinit listener exists before any
            // row can be tapped.
            this@TeacherListActivity.adapter.listener =
                    object : TeacherListAdapter.Listener {
                        override fun onCall(item: Teacher, position: Int) {
                            CommonUtil.dial(this@TeacherListActivity, item.mobile)
                        }

                        override fun onChat(item: Teacher, position: Int) {
                            NimUIKit.startP2PSession(this@TeacherListActivity, item.userName)
                        }

                        override fun onClick(item: Teacher, position: Int) {

                        }
                    }
        }

        edtSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // With no class selected, every keystroke just clears the list again and sends
                // nothing.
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
                // Reloads with the keyword the watcher already stored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData()
                    return true
                }
                return false
            }
        })

    }
}
