/*
 * Tests the contact lists and the chat tab. A teacher filters parents and colleagues, dials a
 * colleague, and opens a chat that then appears as a session. A parent filters teachers and sees
 * sessions with an unread badge and the main-tab dot, and deletes sessions. Team sessions show
 * only while the kindergarten's groupChatSwitch is on. The chat tab must release its IM observers
 * when closed. Incoming messages are pushed through receive() on the IM SDK's MsgService. names()
 * reads tvName from each laid-out row, and the observer count is read by reflection from three
 * list fields of MsgServiceObserve.
 */
package cn.evrilor.qianqianjiayuan.ui.teacher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.message.open
import cn.evrilor.qianqianjiayuan.ui.message.root
import cn.evrilor.qianqianjiayuan.ui.message.row
import cn.evrilor.qianqianjiayuan.ui.message.rowTexts
import cn.evrilor.qianqianjiayuan.ui.message.text
import cn.evrilor.testing.ServerTest
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J27 (contact lists) and J33 (the chat tab, with the sessions opened from them). */
class ContactJobsTest : ServerTest() {

    private fun Activity.names() = root.rowTexts(R.id.tvName)

    /** Types a name into the search box; the list reloads to the matches. */
    private fun Activity.search(name: String, expected: List<String>) {
        // Setting the text is enough to start the search; no button is pressed.
        findViewById<EditText>(R.id.edtSearch).setText(name)
        waitFor("the matches of $name") { names() == expected }
    }

    /**
     * Compares as a set, since the order of the loaded contacts is not checked, and returns the
     * activity so calls can chain.
     */
    private fun Activity.loaded(expected: Set<String>) = apply { waitFor("the contacts") { names().toSet() == expected } }

    private fun parentAtHome() = startLoggedIn("13800000001").also { main ->
        waitFor("the selected baby") { main.root.text(R.id.btnHeadName) == "小明" }
    }

    private val MainActivity.chat get() = mainChatFragment.view!!

    /**
     * Reads the visibility of the unread tip on the main tabs, so tests compare it against
     * View.GONE or View.VISIBLE.
     */
    private val MainActivity.dot get() = findViewById<View>(R.id.unReadTips).visibility

    /** A message from another user or a team reaches the phone. */
    private fun receive(from: String, type: SessionTypeEnum = SessionTypeEnum.P2P) =
            NIMClient.getService(MsgService::class.java).receive(from, type)

    @Test
    fun j27TeacherFindsCallsAndChatsWithParentsAndColleagues() {
        val main = startLoggedIn("13800000002")
        // A teacher gets no teacher-list button; a parent, below, gets no parent-list button.
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnTeacherList).visibility)
        val parents = main.open(R.id.btnParentList).loaded(setOf("明明妈妈", "明明爸爸"))
        parents.search("爸爸", listOf("明明爸爸"))
        // The chat opened here becomes the one session the chat tab lists at the end, under the
        // name "father".
        parents.root.row(0).findViewById<View>(R.id.ibtChat).performClick()
        Host.back(parents)

        val colleagues = main.open(R.id.btnColleagueList).loaded(setOf("张师傅", "王老师", "王师傅"))
        colleagues.search("张", listOf("张师傅"))
        colleagues.root.row(0).findViewById<View>(R.id.ibtCall).performClick()
        val dial = shadowOf(colleagues).nextStartedActivity
        // Pairs action and data, so one assertion checks both the dial action and the number.
        assertEquals(Intent.ACTION_DIAL to "tel:13800000003", dial.action to dial.dataString)
        Host.back(colleagues)

        main.findViewById<View>(R.id.mainTabChat).performClick()
        waitFor("the session with the father") { main.chat.rowTexts(R.id.tvName) == listOf("father") }
    }

    @Test
    fun j33ChatTabShowsSessionsUnreadDotAndDeletes() {
        val main = parentAtHome()
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnParentList).visibility)
        val teachers = main.open(R.id.btnTeacherList).loaded(setOf("李老师", "王老师"))
        teachers.search("王", listOf("王老师"))
        // 王老师 has no avatar: the row that showed 李老师's shows the default one
        val avatar = teachers.root.row(0).findViewById<ImageView>(R.id.ivAvatar).drawable
        assertEquals(R.drawable.default_avatar, shadowOf(avatar).createdFromResId)
        teachers.root.row(0).findViewById<View>(R.id.ibtChat).performClick()
        Host.back(teachers)

        main.findViewById<View>(R.id.mainTabChat).performClick()
        waitFor("the opened session") { main.chat.rowTexts(R.id.tvName) == listOf("teacher800") }
        // A session the user opened without unread messages leaves the dot hidden.
        assertEquals(View.GONE, main.dot)

        receive("teacher")
        // The session with a new message moves to the top, above the one opened earlier.
        waitFor("the unread session on top") { main.chat.rowTexts(R.id.tvName) == listOf("teacher", "teacher800") }
        // The row shows an unread count of 1, and the main-tab dot appears with it.
        assertEquals("1" to View.VISIBLE, main.chat.row(0).text(R.id.tvUnread) to main.dot)
        main.chat.row(0).performClick()
        waitFor("the dot gone once read") { main.dot == View.GONE }

        // A long press on row 1 (teacher800) and then the positive button deletes that session
        // only.
        main.chat.row(1).performLongClick()
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the session deleted") { main.chat.rowTexts(R.id.tvName) == listOf("teacher") }
    }

    @Test
    fun teamSessionsShowOnlyWhileTheKindergartenHasGroupChatOn() {
        val main = parentAtHome()
        main.findViewById<View>(R.id.mainTabChat).performClick()
        receive("class1", SessionTypeEnum.Team)
        receive("teacher")
        waitFor("both sessions") { main.chat.rowTexts(R.id.tvName) == listOf("teacher", "群聊 class1") }

        // the kindergarten turns group chat off; picking a baby reloads it
        server.store.find("kindergartens", 1)!!.addProperty("groupChatSwitch", false)
        main.findViewById<View>(R.id.btnHeadName).performClick()
        Host.clickDialogItem(1)
        waitFor("the team session hidden") { main.chat.rowTexts(R.id.tvName) == listOf("teacher") }
    }

    @Test
    fun deletingTheLastUnreadSessionClearsTheDot() {
        val main = parentAtHome()
        main.findViewById<View>(R.id.mainTabChat).performClick()
        receive("teacher")
        waitFor("the unread dot") { main.dot == View.VISIBLE }
        main.chat.row(0).performLongClick()
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Deleting the only session shows the empty view, and the dot must go with the unread
        // messages.
        waitFor("the empty chat") { main.chat.findViewById<View>(R.id.flEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.dot)
    }

    /** How many message observers the IM service holds. */
    private fun messageObservers() = listOf("receiveObservers", "statusObservers", "deletedObservers").sumOf {
        (MsgServiceObserve::class.java.getDeclaredField(it).apply { isAccessible = true }
                .get(NIMClient.getService(MsgServiceObserve::class.java)) as List<*>).size
    }

    @Test
    fun theChatTabLetsGoOfItsObserversWhenClosed() {
        // Counts the observers before the app starts. After closeAll, the same count proves that
        // everything the chat tab registered was released.
        val before = messageObservers()
        parentAtHome()
        Host.closeAll()
        assertEquals(before, messageObservers())
    }
}
