/*
 * Shows the family members linked to the currently selected baby, leaving out the signed-in user,
 * and lets the user invite or remove members. onCreate sets up the header and list, then loadData
 * fetches the family from BabyRepository, refills the adapter's entities and toggles an empty
 * view. The header's invite button opens InviteFamilyActivity for a result, and an OK result
 * triggers another load. A delete goes through a confirm dialog, then deleteMyFamily, then another
 * load, and sets RESULT_OK for this screen's caller.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.family

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.handleApiError
import cn.evrilor.qianqianjiayuan.extension.toast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_baby_family_list.*

class BabyFamilyListActivity : BaseHeadActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_family_list)

        initHead()
        initView()
        loadData()
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showTitle("宝宝的家人")
        baseHeadView.showHeadRightButton("邀请", View.OnClickListener {
            attemptAdd()
        })
    }

    private fun attemptAdd() {
        // With no baby selected, 0 is sent as the baby id.
        val intent = InviteFamilyActivity.getOpenIntent(this, DataCenter.selectBaby.value?.babyId ?: 0)
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any OK result reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            loadData()
        }
    }

    val adapter = BabyFamilyListAdapter()

    private fun initView() {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.listener = object : BabyFamilyListAdapter.Listener {
            override fun onClick(item: User, position: Int) {
            }

            override fun onDelete(item: User, position: Int) {
                AlertDialog.Builder(this@BabyFamilyListActivity)
                        .setTitle("提示")
                        .setMessage("是否删除该家长？")
                        .setNegativeButton("再考虑下", null)
                        .setPositiveButton("是的") { _, _ -> attemptDelete(item, position) }
                        .show()
            }
        }
    }

    private fun attemptDelete(item: User, position: Int) {
        // The !! throws if the member has no id. On success the whole list is reloaded rather than
        // removing the row at position, and RESULT_OK tells whoever opened this screen that the
        // family changed.
        showProgressDialog(BabyRepository
                .deleteMyFamily(item.id!!)
                .subscribe(Consumer {
                    loadData()
                    toast("已删除")
                    setResult(Activity.RESULT_OK)
                    dismissProgressDialog()
                }, Consumer {
                    toast(it.message)
                    dismissProgressDialog()
                }), "正在删除…")
    }


    private fun loadData() {
        // If getBabyFamily returns null, the safe call skips the request and the list keeps its
        // previous contents.
        addDisposable(BabyRepository
                .getBabyFamily(DataCenter.selectBaby.value?.babyId ?: 0)
                ?.subscribe(Consumer {
                    adapter.entities.clear()
                    // The signed-in user's own entry is dropped, so a family holding only that
                    // user shows the empty view.
                    adapter.entities.addAll(it.data.list.filter { it.id != AccountRepository.user.id })
                    adapter.notifyDataSetChanged()
                    if (adapter.itemCount == 0) {
                        baseEmptyView.showEmptyView(R.drawable.img_my_baby_no_baby_bg, "目前还没添加家长哦")
                    } else {
                        baseEmptyView.hideEmptyView()
                    }
                }, Consumer {
                    handleApiError(it)
                })
        )
    }

}
