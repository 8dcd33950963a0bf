/*
 * Shows the signed-in user's bound babies in a list and lets them bind a new baby, edit one or
 * unbind one. onCreate sets up the header, attaches the adapter and its listener, then loads the
 * list. loadData runs again whenever a child screen returns RESULT_OK, and again after a delete
 * succeeds. Every Rx subscription is passed to addDisposable. A delete also refreshes the shared
 * DataCenter baby list and selected baby, so other screens see the change.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.handleApiError
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.baby.adapter.MyBabyListAdapter

import kotlinx.android.synthetic.main.activity_my_baby_list.*

class MyBabyListActivity : BaseHeadActivity() {


    // Created with the activity, so initView can attach it at once; loadData later replaces its
    // entities in place.
    val adapter = MyBabyListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_baby_list)

        // initView runs before loadData so the list already has its adapter and listener when the
        // first rows arrive.
        initHead()
        initView()
        loadData()


    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showTitle("我的宝宝")
        baseHeadView.showHeadRightButton("绑定宝宝", View.OnClickListener { attemptAdd() })
    }

    private fun attemptAdd() {
        val intent = Intent(this, AddBabyActivity::class.java)
        // onActivityResult never checks this request code, so only the result code decides whether
        // the list reloads.
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after the add screen (123) and the edit screen (124) both return OK, since the
        // request code is not checked; a cancelled result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            loadData()
        }
    }

    private fun initView() {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.listener = object : MyBabyListAdapter.Listener {
            override fun onDelete(item: UserBaby, position: Int) {
                // Asks before unbinding. The message falls back to a generic phrase when the baby
                // or its name is null, and only the positive button calls attemptDelete.
                AlertDialog.Builder(this@MyBabyListActivity)
                        .setTitle("提示")
                        .setMessage("是否解除${item.baby?.name ?: "该宝宝"}的绑定？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定",
                                DialogInterface.OnClickListener { _, _ -> attemptDelete(item, position) })
                        .show()
            }

            override fun onEdit(item: UserBaby, position: Int) {
                val intent = EditBabyActivity.getOpenIntent(this@MyBabyListActivity, item)
                startActivityForResult(intent, 124)
            }

            override fun onClick(item: UserBaby, position: Int) {

            }

        }

    }

    internal fun attemptDelete(item: UserBaby, position: Int) {
        // The item must carry an id; the !! throws otherwise.
        val disposable = BabyRepository.deleteBaby(item.id!!)?.subscribe({

            loadData()
            // Refresh the shared baby list and selection after unbinding
            val disposable2 = BabyRepository.getUserBaby(AccountRepository.getUser().id?.toInt() ?: 0, 0, 100)
                    ?.subscribe({
                        // Posts what AccountRepository returns after the fetch, not the response
                        // body itself.
                        DataCenter.babyList.postValue(AccountRepository.getUserBabyList())
                        DataCenter.selectBaby.postValue(AccountRepository.getUserSelectChild())
                    }, {
                        handleApiError(it)
                    })
            addDisposable(disposable2)



            // The progress dialog closes as soon as the refresh has started, not when it finishes.
            dismissProgressDialog()

        }, {
            toast(this@MyBabyListActivity, it.message)
            dismissProgressDialog()
        })

        showProgressDialog(disposable, "正在删除…")
        addDisposable(disposable)
    }

    private fun loadData() {
        // Throws if the current user has no id, whereas the refresh after a delete falls back to
        // 0.
        addDisposable(BabyRepository.getUserBaby(AccountRepository.getUser().id!!, 0, 100)
                ?.subscribe({
                    // Clears before adding, so repeated reloads replace the rows instead of
                    // appending duplicates.
                    adapter.entities.clear()
                    adapter.entities.addAll(it.data.list)
                    adapter.notifyDataSetChanged()
                    // Checked after the update, so the empty placeholder always matches the newly
                    // loaded list.
                    if (adapter.itemCount == 0) {
                        baseEmptyView.showEmptyView(R.drawable.img_my_baby_no_baby_bg, "目前还没添加宝宝哦")
                    } else {
                        baseEmptyView.hideEmptyView()
                    }

                }, {
                    handleApiError(it)
                })
        )
    }
}
