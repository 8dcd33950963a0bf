/*
 * Shows one day's attendance in a list, for either a teacher or a guardian. onViewCreated stores
 * today's formatted date in currentData, then initView picks an adapter by role: the teacher
 * adapter opens a child's day detail on click, and the guardian adapter previews the school-gate
 * photo. loadData requests the date's records through BabyRepository with a class id for teachers
 * or a baby id for guardians. It refills the attached adapter and switches between the list and
 * the empty view. reload repeats loadData for the stored date only while the fragment is visible.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.base.BaseFragment
import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper

import kotlinx.android.synthetic.main.fragment_attendance_guardian.*

import java.net.ConnectException
import java.net.SocketTimeoutException

class AttendanceGuardianFragment : BaseFragment() {

    val adapter = AttendanceGuardianAdapter()
    val teacherAdapter = AttendanceTeacherAdapter()

    /**
     * Date string last requested; while it is empty, reload does nothing.
     */
    var currentData: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_attendance_guardian, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initView so a reload right after view creation already has today's date to
        // fetch.
        currentData = DateUtils.formatDate(System.currentTimeMillis())
        initView()
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The role is checked once here to attach an adapter, but both listeners are assigned
        // below, so the teacher adapter's lateinit listener is set before any row click.
        if (CommonHelper.isTeacher()){
            recyclerView.adapter = teacherAdapter
            tvLabel.text = "考勤详情信息"

        } else {
            tvLabel.text = "小朋友全天考勤信息"
            recyclerView.adapter = adapter
        }

        tvEmpty.visibility = View.GONE

        adapter.listener = object : AttendanceGuardianAdapter.Listener {
            override fun onClick(item: Attendance, position: Int) {
                // The preview gets a one-element list holding the full-size gate image, opened at
                // index 0.
                PhotoPickerHelper.preViewPhoto(this@AttendanceGuardianFragment, arrayListOf(item.schoolGateImageFull), 0)
            }
        }

        teacherAdapter.listener = object : AttendanceTeacherAdapter.Listener{
            override fun onClick(item: Attendance, position: Int) {
                // Missing values fall back to an empty name, baby id 0 and an empty date.
                AttendanceDayDetailActivity.open(context!!, item.baby?.name?:"",item.babyId?:0, item.attendanceDate?:"")
            }
        }
    }

    fun reload() {
        // Skips the fetch when no date is stored yet or the fragment is not currently visible to
        // the user.
        if (!TextUtils.isEmpty(currentData) && userVisibleHint) {
            loadData(currentData)
        }
    }

    fun loadData(date: String) {
        currentData = date
        // Only the guardian list is emptied before the request; the teacher list keeps its rows
        // until the response replaces them.
        adapter.entities.clear()
        adapter.notifyDataSetChanged()
        // Only one id is filled, depending on the role; the other stays 0, and a missing selection
        // also sends 0.
        var babyId = 0
        var classId = 0
        if (CommonHelper.isTeacher()) {
            classId = DataCenter.selectClass.value?.classId ?: 0
        } else {
            babyId = DataCenter.selectBaby.value?.babyId ?: 0
        }

        // The subscription is registered through addDisposable; the success branch checks the role
        // again to decide which adapter receives the list.
        addDisposable(BabyRepository.getBabyAttendance(babyId, classId , date).subscribe({
            if (CommonHelper.isTeacher()){
                teacherAdapter.entities.clear()
                teacherAdapter.entities.addAll(it.data.list)
                teacherAdapter.notifyDataSetChanged()
                // With zero returned entries, the list and its label are hidden and only tvEmpty
                // shows; any entries reverse this.
                if (teacherAdapter.itemCount == 0) {
                    tvEmpty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    tvLabel.visibility = View.GONE
                } else {
                    tvEmpty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    tvLabel.visibility = View.VISIBLE
                }
            } else {
                adapter.entities.clear()
                adapter.entities.addAll(it.data.list)
                adapter.notifyDataSetChanged()
                if (adapter.itemCount == 0) {
                    tvEmpty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    tvLabel.visibility = View.GONE
                } else {
                    tvEmpty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    tvLabel.visibility = View.VISIBLE
                }
            }
        }, {
            // Connection failures and timeouts get a generic check-your-network toast; any other
            // error shows the throwable's own message.
            if (it is ConnectException || it is SocketTimeoutException) {
                toast("请检查网络是否正常")
            } else {
                toast(it.message)
            }
        }))
    }

}
