/*
 * Tests the notices screen. A teacher reads their own notices with read counts, detail and
 * readers, and then the park notices. A teacher sends a notice to a class or to picked babies,
 * after the title, text and range are checked. A parent sees only notices for their baby and marks
 * a park notice read, and a failed page is fetched again. The helpers chain: openNotices opens the
 * screen from home, and teacherTab/parkTab find the fragment by type and wait for rows. openSend
 * fills title and text once the classes have loaded. pickRange picks in the range screen and
 * delivers its result back, and sendAndClose waits for the send screen to finish and delivers its
 * result so the list reloads.
 */
package cn.evrilor.qianqianjiayuan.ui.message

import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.message.teacher.SendMessageActivity
import cn.evrilor.qianqianjiayuan.ui.message.teacher.TeacherMessageFragment
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.int
import stubserver.str

class MessageJobsTest : ServerTest() {

    private fun openNotices(phone: String) = startLoggedIn(phone).open(R.id.btnTeacherMessage) as FragmentActivity

    /**
     * Finds the first fragment of the given class; first throws if the screen holds none.
     */
    private fun FragmentActivity.tab(type: Class<*>): View = supportFragmentManager.fragments.first { type.isInstance(it) }.view!!

    private fun FragmentActivity.teacherTab() = tab(TeacherMessageFragment::class.java).also { tab ->
        waitFor("the teacher notices") { tab.rowTexts(R.id.tvTitle).isNotEmpty() }
    }

    private fun FragmentActivity.parkTab(): View {
        // Tab 1 is the park notices. It is selected before the lookup so that its fragment and
        // view exist.
        findViewById<TabLayout>(R.id.tabHead).getTabAt(1)!!.select()
        return tab(MessageListFragment::class.java).also { tab -> waitFor("the park notices") { tab.rowTexts(R.id.tvTitle).isNotEmpty() } }
    }

    /** Opens the send screen from the notices, its classes loaded. */
    private fun FragmentActivity.openSend(title: String = "", text: String = "") = (open(R.id.ibtAdd) as SendMessageActivity).apply {
        // Waits for classList, so picking a range below has classes to show.
        waitFor("the classes") { classList.isNotEmpty() }
        findViewById<EditText>(R.id.edtTitle).setText(title)
        findViewById<EditText>(R.id.edtContent).setText(text)
    }

    /** Picks rows in SelectBabyActivity: the group (left), then babies (right); confirms. */
    private fun SendMessageActivity.pickRange(group: Int, vararg babies: Int): String {
        val range = open(R.id.btnSendRange)
        // The left list holds groups and the right list the babies of the picked group. The idle
        // before each baby tap lets the right list lay out after the group changes.
        range.root.row(group, R.id.recyclerViewLeft).performClick()
        babies.forEach { Host.idle(); range.root.row(it, R.id.recyclerViewRight).performClick() }
        range.findViewById<View>(R.id.base_head_right).performClick()
        // Hands the range screen's result to the send screen, whose tvSendRange then reads, for
        // example, " 大一班" with a leading space.
        Host.deliverResult(range)
        return root.text(R.id.tvSendRange)
    }

    private fun SendMessageActivity.sendTapped(): String? {
        findViewById<View>(R.id.base_head_right).performClick()
        // Idling lets the validation toast be posted before it is read.
        Host.idle()
        return Host.lastToast()
    }

    /** Sends and waits for the screen to close; the notices' list reloads. */
    private fun SendMessageActivity.sendAndClose() {
        findViewById<View>(R.id.base_head_right).performClick()
        waitFor("the notice sent") { isFinishing }
        // Delivers the finished screen's result to the notices screen, which triggers the reload
        // the next check waits for.
        Host.deliverResult(this)
    }

    @Test
    fun j25TeacherReadsNoticesTheirReadersAndParkNotices() {
        val notices = openNotices("13800000002")
        val tab = notices.teacherTab()
        assertEquals(listOf("小红的水杯", "春游通知"), tab.rowTexts(R.id.tvTitle))
        val spring = tab.row(1)
        // Joins read and sent counts into "已读1/发送2": one reader out of two recipients.
        assertEquals("已读1/发送2", spring.text(R.id.tvReceiveCount) + spring.text(R.id.tvSendCount))
        assertEquals(View.VISIBLE, spring.findViewById<View>(R.id.ivAvatarOne).visibility)
        // With one reader, only the first reader avatar shows, and the second stays INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, spring.findViewById<View>(R.id.ivAvatarTwo).visibility)

        spring.performClick()
        val detail = Host.next(notices)
        assertEquals("春游通知", detail.root.text(R.id.tvTitle))
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("植物园春游"))
        Host.back(detail)

        // Tapping the send area, not the whole row, opens the list of readers.
        spring.findViewById<View>(R.id.csSendArea).performClick()
        val readers = Host.next(notices)
        assertEquals("已阅读：1", readers.root.text(R.id.tvLabel))
        assertEquals(listOf("明明妈妈"), readers.root.rowTexts(R.id.tvName))
        Host.back(readers)

        // the kindergarten's own notices, newest first
        assertEquals(listOf("体检安排", "五一放假通知"), notices.parkTab().rowTexts(R.id.tvTitle))
    }

    @Test
    fun j26TeacherSendsANoticeToTheirClass() {
        val notices = openNotices("13800000002")
        val send = notices.openSend("运动会", "周三开运动会，请穿运动鞋。")
        send.findViewById<EditText>(R.id.edtLink).setText("https://example.com/sports")
        // Group 0 with baby row 0 picks the whole class, shown as " 大一班".
        assertEquals(" 大一班", send.pickRange(0, 0))
        send.sendAndClose()

        val tab = notices.teacherTab()
        waitFor("the sent notice on top") { tab.rowTexts(R.id.tvTitle).first() == "运动会" }
        assertEquals("发送2", tab.row(0).text(R.id.tvSendCount))
        val stored = server.store.table("teacherMessages").last()
        // A class range is stored as CLASSNO with its ids as a JSON array string, here the class
        // id 1, together with the link.
        assertEquals(listOf("CLASSNO", "[\"1\"]", "https://example.com/sports"),
                listOf(stored.str("noticeRange"), stored.str("noticeRangeId"), stored.str("url")))
    }

    @Test
    fun sendAsksForTitleTextAndRangeThenSendsToPickedBabies() {
        val notices = openNotices("13800000002")
        val send = notices.openSend()
        assertEquals("请输入标题", send.sendTapped())
        send.findViewById<EditText>(R.id.edtTitle).setText("水杯")
        assertEquals("请输入正文", send.sendTapped())
        send.findViewById<EditText>(R.id.edtContent).setText("请带水杯。")
        assertEquals("请选择发送范围", send.sendTapped())

        // the class 大一班, then 小红 (row 0 is "全班宝宝")
        assertEquals(" 小红", send.pickRange(1, 2))
        send.sendAndClose()
        val tab = notices.teacherTab()
        waitFor("the sent notice on top") { tab.rowTexts(R.id.tvTitle).first() == "水杯" }
        assertEquals("发送1", tab.row(0).text(R.id.tvSendCount))
        assertEquals("BABY [\"2\"]", server.store.table("teacherMessages").last().let { "${it.str("noticeRange")} ${it.str("noticeRangeId")}" })
    }

    @Test
    fun parentSeesNoticesForTheirBabyAndReadsAParkNotice() {
        // the father of 小明 only: not the notice to 小红, nor another kindergarten's
        val notices = openNotices("13800000004")
        assertEquals(listOf("春游通知"), notices.teacherTab().rowTexts(R.id.tvTitle))
        val park = notices.parkTab()
        assertEquals(listOf("体检安排", "五一放假通知"), park.rowTexts(R.id.tvTitle))

        park.row(0).performClick()
        // Opening a park notice records a read for user 4 and message 2 in messageReads.
        waitFor("the read record") { server.store.table("messageReads").any { it.int("userId") == 4 && it.int("messageId") == 2 } }
        // A read row's title turns to #FF333333, which is how the list marks it read.
        waitFor("the row shown read") { park.row(0).findViewById<TextView>(R.id.tvTitle).currentTextColor == Color.parseColor("#FF333333") }
    }

    @Test
    fun aFailedNextPageOfNoticesIsAskedForAgain() {
        // Nineteen copies of notice 1 together with the teacher's existing notices give a full
        // first page of 20 and one more for the next page.
        repeat(19) { server.store.insert("teacherMessages", server.store.find("teacherMessages", 1)!!.deepCopy()) }
        val tab = openNotices("13800000002").supportFragmentManager.fragments.filterIsInstance<TeacherMessageFragment>().first()
        waitFor("the first page") { tab.adapter.itemCount == 20 }
        // The same retry check as for collections, keyed by this list's endpoint.
        loadNextAfterAFailure("message:teacherMessages", tab::loadNext) { tab.isLoading }
        assertEquals(21, tab.adapter.itemCount)
    }
}
