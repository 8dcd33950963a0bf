/*
 * Lets the user pick children grouped by class: the left list holds the classes, and the right
 * list holds the children of the class flagged isSelect. The class list comes in through the
 * companion field that getOpenIntent sets, and each choice is stored by flipping isSelect on those
 * same objects. Tapping a class moves the single class flag and swaps the right list, tapping a
 * child toggles that child, and the header's right button returns RESULT_OK.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.wonderful.add.adapter.SelectBabyChildAdapter
import cn.evrilor.qianqianjiayuan.ui.wonderful.add.adapter.SelectBabyGroupAdapter

import kotlinx.android.synthetic.main.activity_select_baby.*

/*
 * 指定小孩界面
 */
class SelectBabyActivity : BaseHeadActivity() {
    companion object {
        /**
         * The list is handed over through this static field, not through intent extras. Call this
         * before starting the activity, or onCreate finds the field uninitialized and closes.
         */
        fun getOpenIntent(context: Context, selectMap: ArrayList<TeacherClass>): Intent {
            val intent = Intent(context, SelectBabyActivity::class.java)
            this.selectMap = selectMap
            return intent
        }

        lateinit var selectMap: ArrayList<TeacherClass>

        // False in a process that has not run getOpenIntent, as after the process was killed.
        fun hasSelectMap() = ::selectMap.isInitialized
    }

    // This is the same list object as the companion field, not a copy, so every isSelect change
    // below is made on the objects the caller handed over.
    lateinit var selectMap: ArrayList<TeacherClass>

    val groupAdapter = SelectBabyGroupAdapter()
    val childAdapter = SelectBabyChildAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_baby)
        // After the process was killed, the screen is recreated with nothing handed over: it closes
        // without a result, and the caller keeps its own list.
        if (!hasSelectMap()) {
            finish()
            return
        }
        selectMap = SelectBabyActivity.selectMap

        initHead()
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // group
        groupAdapter.entities = selectMap
        // child
        selectMap.forEachIndexed { index, classBaby ->
            if (classBaby.isSelect == true) {
                // If several classes are flagged, the last one in the list wins; if none is, the
                // right list keeps whatever entities its adapter was created with.
                childAdapter.entities = classBaby.kindergartenClassNo?.baby as ArrayList<Baby>
            }
        }
        recyclerViewLeft.layoutManager = LinearLayoutManager(this)
        recyclerViewLeft.adapter = groupAdapter
        recyclerViewRight.layoutManager = LinearLayoutManager(this)
        recyclerViewRight.adapter = childAdapter

        // group 选择
        groupAdapter.listener = object : SelectBabyGroupAdapter.Listener {
            override fun onClick(item: TeacherClass, position: Int) {
                // Clears every previously flagged class and refreshes each changed row, so only
                // the clicked class is flagged once the next lines run.
                groupAdapter.entities.forEachIndexed { index, classBaby ->
                    if (classBaby.isSelect == true) {
                        classBaby.isSelect = false
                        groupAdapter.notifyItemChanged(index)
                    }
                }
                item.isSelect = true
                groupAdapter.notifyItemChanged(position)
                childAdapter.entities = item.kindergartenClassNo?.baby as ArrayList<Baby>
                // Example: tapping the third class (position 2) turns all-select mode on, and
                // tapping the first class turns it off.
                if (position > 0) {
                    // 第一个分组之外才有全选模式
                    childAdapter.isHasAllSelectMode = true
                } else {
                    childAdapter.isHasAllSelectMode = false
                }
                // A full refresh is needed because both the list and the mode changed.
                childAdapter.notifyDataSetChanged()
            }
        }

        // child 选择
        childAdapter.listener = object : SelectBabyChildAdapter.Listener {
            override fun onClick(item: Baby, position: Int) {
                // A null flag counts as unselected, so the first tap selects the child.
                item.isSelect = item.isSelect?.not() ?: true
                childAdapter.notifyItemChanged(position)
            }
        }


    }

    private fun initHead() {
        baseHeadView.showTitle("发送范围")
        baseHeadView.showBackButton(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Closes without a result; flags toggled so far already sit on the shared objects.
                finish()
            }
        })
        baseHeadView.showHeadRightButton("确定", object : View.OnClickListener {
            override fun onClick(view: View) {
                attemptSubmit()
            }
        })
    }

    /**
     * 提交
     */
    private fun attemptSubmit() {
        // The result intent carries no extras: the caller reads the selection back from the
        // companion field, which holds the same list.
        val intent = Intent()
        SelectBabyActivity.selectMap = selectMap
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
