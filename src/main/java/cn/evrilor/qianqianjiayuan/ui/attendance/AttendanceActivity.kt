/*
 * Shows a month calendar of attendance for either the selected class (teacher accounts) or the
 * selected baby (other accounts), with an embedded AttendanceGuardianFragment listing one chosen
 * day. Changes to DataCenter's selection clear the calendar marks, reload the fragment and fetch
 * the current month, and month scrolling fetches the new month. Each fetch adds orange marks to
 * the shared calendarMarkMap, which is only emptied when the selection changes. Picking a day
 * passes its formatted date to the fragment and updates the month label.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import cn.evrilor.base.base.BaseActivity
import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_attendance.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Driver accounts and teachers without a bound class are shown a message and closed; finish() only
 * schedules closing, so the init calls below still run.
 */
class AttendanceActivity : BaseActivity() {
    val fragment = AttendanceGuardianFragment()
    val simpleDateFormat = SimpleDateFormat("yyyy-MM")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        if (CommonHelper.isTeacher()) {
            if (CommonHelper.isDriver()) {
                toast("司机账号无法使用该功能")
                finish()
            } else if (DataCenter.selectClass.value == null) {
                toast("您的账号尚未绑定班级无法体验，请先联系园区绑定班级")
                finish()
            }
        }
        initHead()
        initView()
        initData()
    }

    /** 加载指定月份的考勤并在日历上标记 */
    private fun loadData(year: Int, month: Int) {
        // Teachers query by class with babyId 0 and other accounts by baby with classId 0; a
        // missing selection sends 0.
        val classId: Int
        val babyId: Int
        if (CommonHelper.isTeacher()) {
            classId = DataCenter.selectClass.value?.classId ?: 0
            babyId = 0
        } else {
            classId = 0
            babyId = DataCenter.selectBaby.value?.babyId ?: 0
        }

        // The month argument is zero-based as java.util.Calendar expects, so callers pass the
        // calendar view's month minus 1; for example, a view month of 3 becomes 2, which is March,
        // giving a range from day 1 to day 31.
        val c: java.util.Calendar = java.util.Calendar.getInstance()
        c.set(java.util.Calendar.YEAR, year)
        c.set(java.util.Calendar.MONTH, month)
        c.set(java.util.Calendar.DAY_OF_MONTH, 1)
        val startDate = DateUtils.formatDate(c.time.time)
        // getActualMaximum adapts the range end to the month's length and leap years.
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
        val endDate = DateUtils.formatDate(c.time.time)
        addDisposable(BabyRepository.getAttendanceList(classId, babyId, startDate, endDate)
                .subscribe(Consumer {
                    CommonHelper.isTeacher()
                    addCalendarMark(it.data.list)
                }, Consumer {
                    toast(it.message)
                })
        )
    }

    private fun initData() {
        // Both observers only act for their own role, so each account type reacts to just one
        // selection source.
        DataCenter.selectBaby.observe(this, Observer {
            if (!CommonHelper.isTeacher()) {
                selectHeadView.showData(it)
                fragment.reload()
                // Marks are cleared before the reload so that dates from the previous selection do
                // not stay highlighted.
                calendarMarkMap.clear()
                calendarView.setSchemeDate(calendarMarkMap)
                loadData(calendarView.selectedCalendar.year, calendarView.selectedCalendar.month - 1)
            }
        })
        DataCenter.selectClass.observe(this, Observer {
            if (CommonHelper.isTeacher()) {
                selectHeadView.showClass(it)
                fragment.reload()
                calendarMarkMap.clear()
                calendarView.setSchemeDate(calendarMarkMap)
                loadData(calendarView.selectedCalendar.year, calendarView.selectedCalendar.month - 1)
            }
        })
    }


    private fun initView() {
        tvMonth.text = simpleDateFormat.format(Date())
        calendarView.isDrawingCacheEnabled = true
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit()
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {

            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // A null calendar falls back to 0 milliseconds.
                val selectDate = DateUtils.formatDate(calendar?.timeInMillis ?: 0)
                fragment.loadData(selectDate)
                tvMonth.text = simpleDateFormat.format(Date(calendar?.timeInMillis ?: 0))
            }

        })
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                // The view reports a one-based month, converted here to the zero-based one
                // loadData needs.
                loadData(year, month - 1)
            }

        })
        ibtLastMonth.setOnClickListener {
            calendarView.scrollToPre()
        }
        ibtNextMonth.setOnClickListener {
            calendarView.scrollToNext()
        }

        // Tapping the header name opens the class picker for teachers and the baby picker
        // otherwise.
        selectHeadView.setNameListner {
            if (CommonHelper.isTeacher()) {
                CommonHelper.showSelectClassDialog(this)
            } else {
                CommonHelper.showSelectBabyDialog(this)
            }
        }
    }


    /**
     * Keyed by the view Calendar's string form, so repeated records for the same day collapse into
     * one mark, and marks from earlier months stay until a selection change clears the map.
     */
    val calendarMarkMap = HashMap<String, Calendar>()

    /**
     * Each attendanceDate is read as year-month-day split on "-", keeping the one-based month the
     * calendar view uses; a null date gives a 0/0/0 entry.
     */
    private fun addCalendarMark(list: List<Attendance>) {
        for (data in list) {
            val dateStr = data.attendanceDate?.split("-")
            val year = dateStr?.get(0)?.toInt() ?: 0
            val month = dateStr?.get(1)?.toInt() ?: 0
            val day = dateStr?.get(2)?.toInt() ?: 0
            val calendar: Calendar = getSchemeCalendar(year, month, day, Color.parseColor("#FFFF8800"))
            calendarMarkMap[calendar.toString()] = calendar
        }

        calendarView.setSchemeDate(calendarMarkMap)
    }

    /**
     * Builds a view Calendar holding only the date and the mark color, which is all setSchemeDate
     * needs to highlight a day.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        return calendar
    }

    private fun initHead() {
        selectHeadView.setTitle("考勤管理")
        selectHeadView.setItemBackgroundResource(R.color.transparent)
        selectHeadView.showBackButton {
            finish()
        }
    }
}
