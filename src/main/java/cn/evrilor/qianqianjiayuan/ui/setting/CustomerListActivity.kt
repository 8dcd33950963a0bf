/*
 * Lists the customer-service contacts a user can call. The activity builds query parameters,
 * fetches the list through HomeRepository.getCustomerList, and filters it on the client. The
 * filtered list goes into one CustomerListAdapter. Whether the intent carries a "kindergartenId"
 * extra decides both the query and which profile type is kept. getOpenIntent is the launcher that
 * sets that extra.
 */
package cn.evrilor.qianqianjiayuan.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.home.Customer
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import java.util.ArrayList
import java.util.HashMap

class CustomerListActivity : BaseHeadActivity() {


    /**
     * One adapter lives for the whole activity. initView attaches it, and the loadData callback
     * swaps its entities.
     */
    val adapter = CustomerListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_list)

        initHead()
        initView()
        loadData()

    }

    private fun loadData() {
        val params = HashMap<String, String>()
        // "status" is always sent as the string "true". The reply is still filtered on status
        // below.
        params["status"] = "true"
        // This extra check is repeated in the success callback. For example, getOpenIntent(12,
        // ctx) sends kindergartenId "12" and keeps KINDERGARTEN entries, while a plain Intent
        // sends only status and keeps PLATFORM entries.
        if (intent != null && intent.hasExtra("kindergartenId")) {
            params["kindergartenId"] = intent.getIntExtra("kindergartenId", 0).toString()
        }

        val d = HomeRepository.getCustomerList(params)
                .subscribe({ res ->
                    baseLoadingView.hideLoading()
                    val homeList = res.data.list as ArrayList<Customer>
                    val list: ArrayList<Customer>

                    if (intent != null && intent.hasExtra("kindergartenId")) {
                        list = homeList.filter { it.status == true && it.profileType == "KINDERGARTEN" } as ArrayList<Customer>
                    } else {
                        list = homeList.filter { it.status == true && it.profileType == "PLATFORM" } as ArrayList<Customer>
                    }


                    // The whole list is replaced and then announced with notifyDataSetChanged.
                    // Without the notify call, the RecyclerView would keep showing the old rows.
                    adapter.entities = list
                    adapter.notifyDataSetChanged()


                }, { ex ->
                    baseLoadingView.hideLoading()
                    toast(this, ex.message)
                })

        baseLoadingView.showLoading()
        addDisposable(d)
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun initHead() {
        baseHeadView.showTitle("客服")
        baseHeadView.showBackButton { finish() }


    }

    companion object {
        /**
         * This only builds the Intent. The caller must pass it to startActivity.
         */
        fun getOpenIntent(kindergartenId: Int, context: Context): Intent {
            val intent = Intent(context, CustomerListActivity::class.java)
            intent.putExtra("kindergartenId", kindergartenId)
            return intent
        }
    }
}
