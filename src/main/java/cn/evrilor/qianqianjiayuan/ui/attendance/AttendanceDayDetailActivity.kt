/*
 * Shows one baby's attendance records for a single day as a list, started through open() with the
 * baby id, name and date as extras. onCreate sets up the list and label, then the header, then
 * loads the day's records, so the adapter is attached before data arrives. The list and label are
 * made visible only when the request returns at least one record, and tapping a record previews
 * its school gate photo.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_attendance_day_detail.*
import java.net.ConnectException
import java.net.SocketTimeoutException

class AttendanceDayDetailActivity : BaseHeadActivity() {

    val adapter: AttendanceGuardianAdapter = AttendanceGuardianAdapter()

    companion object {
        // The extras are read back in initView and loadData under these same keys.
        fun open(context: Context, name: String, babyId: Int, day: String) {
            context.startActivity(Intent(context, AttendanceDayDetailActivity::class.java).apply {
                putExtra("babyId", babyId)
                putExtra("name", name)
                putExtra("date", day)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_day_detail)
        initView()
        initHead()
        loadData()
    }

    private fun initHead() {
        baseHeadView.showTitle("详情")
        baseHeadView.showBackButton {
            finish()
        }
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.setLayoutManager(layoutManager)

        tvLabel.text = "${intent.getStringExtra("name")}小朋友全天考勤信息"
        recyclerView.adapter = adapter
        adapter.listener = (object : AttendanceGuardianAdapter.Listener {
            override fun onClick(item: Attendance, position: Int) {
                PhotoPickerHelper.preViewPhoto(this@AttendanceDayDetailActivity, arrayListOf(item.schoolGateImageFull), 0)
            }
        })
    }

    private fun loadData() {
        val date = intent.getStringExtra("date")
        // The old entries are dropped before the request so stale records are not shown while it
        // runs.
        adapter.entities.clear()
        adapter.notifyDataSetChanged()
        val babyId = intent.getIntExtra("babyId", 0)
        // Queries by baby only, passing 0 as the second argument.
        addDisposable(BabyRepository.getBabyAttendance(babyId, 0, date)
                .subscribe(Consumer {
                    adapter.entities.clear()
                    adapter.entities.addAll(it.data.list)
                    adapter.notifyDataSetChanged()
                    // The list and label are only made visible here, so an empty result leaves
                    // their layout visibility unchanged.
                    if (adapter.itemCount != 0) {
                        recyclerView.visibility = View.VISIBLE
                        tvLabel.visibility = View.VISIBLE
                    }
                }, Consumer {
                    // Connection and timeout failures get a generic network message; any other
                    // error shows its own message.
                    if (it is ConnectException || it is SocketTimeoutException) {
                        toast("请检查网络是否正常")
                    } else {
                        toast(it.message)
                    }
                })
        )
    }
}
