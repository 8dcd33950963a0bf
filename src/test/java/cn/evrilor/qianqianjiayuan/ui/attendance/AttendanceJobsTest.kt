/*
 * Checks the attendance screen reached from the home header, for each role. A teacher sees the
 * class's marked days and records and opens one baby's whole day. A parent sees the selected
 * baby's days, and switching babies reloads them. A driver, or a teacher with no class, is turned
 * away with a toast. Expected days are built from seeded day offsets and compared as sets of
 * calendar-mark keys.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.openFromHome
import cn.evrilor.qianqianjiayuan.ui.shows
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubserver.seedDay
import java.time.format.DateTimeFormatter

// a phone tall enough to show the calendar and a day's rows
@Config(qualifiers = "w360dp-h720dp")
class AttendanceJobsTest : ServerTest() {

    /**
     * Maps each offset through seedDay to BASIC_ISO_DATE form (yyyyMMdd) and collects a set, so
     * the comparison ignores order.
     */
    private fun days(vararg offsets: Int) = offsets.map { seedDay(it).format(DateTimeFormatter.BASIC_ISO_DATE) }.toSet()

    /**
     * Reads only rows currently laid out as children, which is why the class asks for a tall
     * screen.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun teacherSeesTheClassesDaysAndOpensABabysDay() {
        val attendance = openFromHome("13800000002", R.id.btnAttendance) { it.shows("大一班") } as AttendanceActivity
        // Marks differ by role: four seeded days for the class, three for the first baby, and a
        // different three after switching to the second baby.
        waitFor("the month's marks") { attendance.calendarMarkMap.keys == days(0, 1, 2, 3) }
        val list = attendance.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("today's records") { list.childCount == 2 }
        assertEquals(listOf("小明", "小红"), texts(list, R.id.tvName))
        assertEquals(listOf("36.5℃", "36.7℃"), texts(list, R.id.tvTemp))

        // The second row opens that baby's whole-day detail with a single record.
        list.getChildAt(1).performClick()
        val day = Host.next(attendance) as AttendanceDayDetailActivity
        val records = day.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the baby's day") { records.childCount == 1 }
        assertEquals("小红小朋友全天考勤信息", day.findViewById<TextView>(R.id.tvLabel).text.toString())
        assertEquals(listOf("小红小朋友到校门打卡"), texts(records, R.id.tvContentTwo))
    }

    @Test
    fun parentSeesTheSelectedBabysDaysAndGateRecords() {
        val attendance = openFromHome("13800000001", R.id.btnAttendance) { it.shows("小明") } as AttendanceActivity
        waitFor("小明's marks") { attendance.calendarMarkMap.keys == days(0, 1, 3) }
        val list = attendance.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("today's record") { list.childCount == 1 }
        assertEquals(listOf("36.5℃"), texts(list, R.id.tvTempTwo))
        // The time cell puts a line break before the clock time.
        assertTrue(texts(list, R.id.tvTimeTwo)[0].endsWith("\n08:05"))

        attendance.findViewById<View>(R.id.btnHeadName).performClick()
        Host.clickDialogItem(1)
        waitFor("小红's marks") { attendance.calendarMarkMap.keys == days(0, 1, 2) }
        waitFor("小红's record") { texts(list, R.id.tvContentTwo) == listOf("小红小朋友到校门打卡") }
    }

    @Test
    fun driverIsRefusedAttendanceAndWonderfulMoments() {
        val attendance = openFromHome("13800000003", R.id.btnAttendance)
        assertTrue(attendance.isFinishing)
        assertEquals("司机账号无法使用该功能", Host.lastToast())
        // The refused screen finishes itself, so the main screen is back on top for the second
        // button.
        val main = Host.top!!
        main.findViewById<View>(R.id.btnWonderful).performClick()
        assertTrue(Host.next(main).isFinishing)
        assertEquals("司机账号无法使用该功能", Host.lastToast())
    }

    @Test
    fun teacherWithoutAClassIsRefused() {
        // Clearing the teacher's class links empties the class list. The ready check waits for
        // that before the tap, so the refusal is made with the empty list.
        server.store.table("teacherClasses").clear()
        assertTrue(openFromHome("13800000002", R.id.btnAttendance) { DataCenter.classList.value?.isEmpty() == true }.isFinishing)
        assertEquals("您的账号尚未绑定班级无法体验，请先联系园区绑定班级", Host.lastToast())
    }
}
