/*
 * Shows a searchable list of the babies in the same class and kindergarten as the baby currently
 * selected in DataCenter. onCreate sets up the views and the head, then runs a first load. After
 * that, pull-to-refresh, each edit of the search field and the keyboard search action all call
 * loadData. Each reply replaces the adapter's list, and every entry gets the selected baby's
 * kindergarten and class. The request in flight is kept in loading and also handed to
 * addDisposable.
 */
package cn.evrilor.qianqianjiayuan.ui.kindergarten

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_kindergarten_baby_list.*

class KindergartenBabyListActivity : BaseHeadActivity() {

    // Search text sent with each request. It starts empty, so the first load sends "", and only
    // afterTextChanged updates it. The keyboard search action reuses the current value without
    // reading the field again.
    var keyword: String = ""

    val adapter = KindergartenBabyListAdapter()
    // Subscription of the latest request, kept so the next loadData call can dispose it before
    // starting another.
    var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kindergarten_baby_list)
        // initView attaches the adapter and the listeners before the first load, so the reply has
        // a recycler and a refresh layout to update.
        initView()
        initHead()
        loadData()
    }

    // Loads babies in the selected baby's class and kindergarten, filtered by keyword, as one page
    // (page 0, size 1000). With no selected baby, the class and kindergarten arguments fall back
    // to defaults. A new load drops the one before, so an older keyword's reply never lands last.
    private fun loadData() {
        loading?.dispose()
        loading = BabyRepository.getKindergartenBaby(
                        DataCenter.selectBaby.value?.baby?.kindergartenClassNo?.classNumbering ?: "",
                        DataCenter.selectBaby.value?.baby?.kindergartenId ?: 0,
                        keyword, 0, 1000)
                        .subscribe({ it ->
                            if (it?.data != null) {
                                adapter.entities = it.data?.list as ArrayList<Baby>
                                // Writes the selected baby's kindergarten and class objects onto
                                // every returned entry, replacing whatever the reply held for
                                // those two fields.
                                adapter.entities.forEach {
                                    it.kindergarten = DataCenter.selectBaby.value?.baby?.kindergarten
                                    it.kindergartenClassNo = DataCenter.selectBaby.value?.baby?.kindergartenClassNo
                                }
                                adapter.notifyDataSetChanged()
                                // The refresh indicator is cleared on every path: success, a reply
                                // without data, and an error. The spinner stops whichever callback
                                // runs.
                                swipeRefreshLayout.isRefreshing = false
                            } else {
                                // A reply without data keeps the previous list on screen and only
                                // shows a toast.
                                toast("没有数据")
                                swipeRefreshLayout.isRefreshing = false
                            }
                        }, {
                            toast(it.message)
                            swipeRefreshLayout.isRefreshing = false
                        })
        // Each call registers another disposable. The earlier ones were already disposed through
        // loading at the top of this method.
        addDisposable(loading)
    }

    private fun initHead() {
        baseHeadView.showBackButton(android.view.View.OnClickListener { finish() })
        baseHeadView.showTitle("宝宝列表")
    }

    private fun initView() {
        swipeRefreshLayout.setOnRefreshListener { this.loadData() }
        recyclerView.layoutManager = android.support.v7.widget.LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The adapter's listener is lateinit and is read on every row tap, so it has to be
        // assigned here. The empty body makes taps do nothing.
        adapter.listener = object : KindergartenBabyListAdapter.Listener {
            override fun onClick(item: Baby, position: Int) {

            }
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every text change starts a new request, so typing issues one request per
                // keystroke; loadData drops the one still in flight.
                keyword = s.toString()
                loadData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The keyboard search action reloads with the current keyword. Returning true consumes
        // that action, and false leaves every other action to the default handling.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData()
                true
            } else
                false
        }
    }


}
