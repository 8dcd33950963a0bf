/*
 * Wires each header button to the screen it opens. In refreshData it fits the header to the user's
 * role: parents see the baby and teacher lists and an unread count for the selected baby, while
 * teachers see the parent and colleague lists. onViewCreated sets only click handlers, so
 * visibility and the count change only when a caller runs refreshData. The unread request is
 * registered with addDisposable, and its errors are ignored, which leaves the label as it was.
 */
package cn.evrilor.qianqianjiayuan.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.attendance.AttendanceActivity
import cn.evrilor.qianqianjiayuan.ui.baby.dynamic.DynamicListActivity
import cn.evrilor.qianqianjiayuan.ui.gps.GpsActivity
import cn.evrilor.qianqianjiayuan.ui.kindergarten.KindergartenBabyListActivity
import cn.evrilor.qianqianjiayuan.ui.kindergarten.KindergartenIntroActivity
import cn.evrilor.qianqianjiayuan.ui.menu.WeekMenuActivity
import cn.evrilor.qianqianjiayuan.ui.message.teacher.TeacherMessageActivity
import cn.evrilor.qianqianjiayuan.ui.parent.ParentListActivity
import cn.evrilor.qianqianjiayuan.ui.teacher.TeacherColleagueListActivity
import cn.evrilor.qianqianjiayuan.ui.teacher.TeacherListActivity
import cn.evrilor.qianqianjiayuan.ui.video.SchoolVideoActivity
import cn.evrilor.qianqianjiayuan.ui.wonderful.WonderfulListActivity
import kotlinx.android.synthetic.main.fragment_home_head.*

/**
 * The home tab's header: an entry for each of the kindergarten's services, the contact lists of
 * the user's role, and the count of the selected baby's unread wonderful moments.
 */
class HomeHeadFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_home_head, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each pair gives one button the Activity it starts; a button left out of this map gets no
        // click handler.
        val screens = mapOf<View, Class<out Activity>>(
                btnAttendance to AttendanceActivity::class.java, btnWonderful to WonderfulListActivity::class.java,
                btnDynamic to DynamicListActivity::class.java, btnWeekMenu to WeekMenuActivity::class.java,
                btnSchoolBus to GpsActivity::class.java, btnSchoolVideo to SchoolVideoActivity::class.java,
                btnTeacherMessage to TeacherMessageActivity::class.java, btnKindergartenIntro to KindergartenIntroActivity::class.java,
                btnBabyList to KindergartenBabyListActivity::class.java, btnTeacherList to TeacherListActivity::class.java,
                btnParentList to ParentListActivity::class.java, btnColleagueList to TeacherColleagueListActivity::class.java)
        for ((button, screen) in screens) {
            // The Intent uses the fragment's context as it is at click time.
            button.setOnClickListener { startActivity(Intent(context, screen)) }
        }
    }

    fun refreshData() {
        // Returns at once when no view exists, since the synthetic view lookups below need one.
        if (view == null) return
        val teacher = CommonHelper.isTeacher()
        for (parentOnly in listOf(btnBabyList, btnTeacherList)) parentOnly.visibility = if (teacher) View.GONE else View.VISIBLE
        for (teacherOnly in listOf(btnParentList, btnColleagueList)) teacherOnly.visibility = if (teacher) View.VISIBLE else View.GONE
        val babyId = DataCenter.selectBaby.value?.babyId
        // Teachers, and parents without a selected baby, send no request and get the label hidden.
        if (teacher || babyId == null) {
            tvWonderfulUnread.visibility = View.GONE
            return
        }
        addDisposable(HomeRepository.getHomeUnReadStatus(babyId).subscribe({
            // A null count is taken as 0; for example, 3 shows "3 条精彩时刻未读", and 0 hides the label.
            val unread = it.data.wonderfulUnread ?: 0
            tvWonderfulUnread.text = "$unread 条精彩时刻未读"
            tvWonderfulUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        }, {}))
    }
}
