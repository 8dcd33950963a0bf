/*
 * Exercises the wonderful-moments list and its add screen, as parent and as teacher, against the
 * stub server. A baby counts as paid only through a row that pay adds to babyPermissions;
 * otherwise a parent sees the not-opened page and a teacher cannot pick that baby. A post goes
 * through these steps: openAdd, pick through the faked system picker, pickRange in
 * SelectBabyActivity, then send. send checks the toast shown for each field still missing.
 * sendAndReload delivers the add screen's result and waits for the list to grow from three moments
 * to four.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.openFromHome
import cn.evrilor.qianqianjiayuan.ui.shows
import cn.evrilor.qianqianjiayuan.ui.wonderful.add.SelectBabyActivity
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.json
import java.io.File

class WonderfulJobsTest : ServerTest() {

    /** Only a test may open the paid service for a baby. */
    private fun pay(babyId: Int) = server.store.table("babyPermissions").add(json("babyId" to babyId, "wonderfulStatus" to true))

    private fun openWonderful(phone: String, header: String) =
            openFromHome(phone, R.id.btnWonderful) { it.shows(header) } as WonderfulListActivity

    private fun openAdd(list: WonderfulListActivity): AddWonderfulActivity {
        // The add button is tapped only after the three seed moments show, so the later wait for
        // four sees exactly the new post.
        waitFor("the class's moments") { list.adapter.itemCount == 3 }
        list.findViewById<View>(R.id.ibtAdd).performClick()
        return (Host.next(list) as AddWonderfulActivity).also { add -> waitFor("the classes") { add.classList.size == 3 } }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun tap(activity: Activity, id: Int, dialogItem: Int? = null) {
        activity.findViewById<View>(id).performClick()
        Host.idle()
        // A null dialogItem means the tap opens no list dialog.
        dialogItem?.let { Host.clickDialogItem(it) }
    }

    private fun send(add: Activity, toast: String?) {
        tap(add, R.id.base_head_right)
        // A null toast skips the check; sendAndReload uses it when the post is expected to go
        // through.
        if (toast != null) assertEquals(toast, Host.lastToast())
    }

    /** Taps the add cell, picks photo (0) or video (1) and answers the system picker with the file. */
    private fun pick(add: Activity, kind: Int, file: File) {
        // Child 0 of the media grid is the add cell, and kind 0 or 1 is the item of the dialog it
        // opens.
        add.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        Host.clickDialogItem(kind)
        val request = shadowOf(add).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        Host.idle()
    }

    /** Opens 发送范围, taps the group, then the baby row, and confirms. */
    private fun pickRange(add: Activity, group: Int, row: Int): RecyclerView {
        tap(add, R.id.btnSendRange)
        val range = Host.next(add) as SelectBabyActivity
        // getChildAt reads only laid-out children, so group and row are positions on screen.
        range.findViewById<RecyclerView>(R.id.recyclerViewLeft).getChildAt(group).performClick()
        Host.idle()
        val babies = range.findViewById<RecyclerView>(R.id.recyclerViewRight)
        // The safe call skips the tap when that row does not exist, as when no baby is paid and
        // the right list is empty.
        babies.getChildAt(row)?.performClick()
        tap(range, R.id.base_head_right)
        // Handing the result back writes the choice into the add screen's send-range text.
        Host.deliverResult(range)
        return babies
    }

    private fun sendAndReload(add: Activity, list: WonderfulListActivity) {
        send(add, null)
        // The add screen finishes itself once the server accepts the post, so its result is
        // delivered only after that.
        waitFor("the post") { add.isFinishing }
        Host.deliverResult(add)
        waitFor("the new moment") { list.adapter.itemCount == 4 }
    }

    @Test
    fun unpaidParentSeesTheNotOpenedPage() {
        val list = openWonderful("13800000001", "小明")
        waitFor("the not-opened page") { list.wonderfulEmptyFragment.isVisible }
        // The not-opened page gets its picture URL as the imageUrl argument.
        assertTrue(list.wonderfulEmptyFragment.arguments!!.getString("imageUrl")!!.endsWith("/wonderful.png"))
        assertEquals(0, list.adapter.itemCount)
    }

    @Test
    fun paidParentSeesMomentsPlaysAVideoAndReadsThem() {
        pay(1)
        val main = startLoggedIn("13800000001")
        // The home screen counts two unread moments before the list is opened; the server is asked
        // again at the end.
        waitFor("the unread count") { text(main.window.decorView, R.id.tvWonderfulUnread) == "2 条精彩时刻未读" }
        main.findViewById<View>(R.id.btnWonderful).performClick()
        val list = Host.next(main) as WonderfulListActivity
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the moments") { rows.childCount == 2 }
        val first = rows.getChildAt(0)
        assertEquals("李老师", text(first, R.id.tvName))
        assertEquals("户外活动，大家玩得真开心", text(first, R.id.tvContent))
        // 0 is View.VISIBLE and 4 is View.INVISIBLE: the first moment fills four image slots and
        // keeps the last two hidden but still laid out.
        assertEquals(listOf(0, 0, 0, 0, 4, 4), listOf(R.id.ivOne, R.id.ivTwo, R.id.ivThree, R.id.ivFour, R.id.ivFine, R.id.ivSix)
                .map { first.findViewById<View>(it).visibility })
        rows.getChildAt(1).findViewById<View>(R.id.videoViewCover).performClick()
        val video = Host.next(list) as VideoPlayActivity
        assertTrue(video.intent.getStringExtra("url")!!.endsWith("/moment5.mp4"))
        // Opening the list must have marked the moments read, so the server reports no unread ones
        // for baby 1.
        assertEquals(0, result(HomeRepository.getHomeUnReadStatus(1)).getOrThrow().data.wonderfulUnread)
    }

    @Test
    fun teacherPostsAPhotoToAPaidBaby() {
        pay(1)
        val list = openWonderful("13800000002", "大一班")
        val add = openAdd(list)
        // The toasts come in a fixed order (media, location, range, type), so each send checks the
        // next missing field.
        send(add, "请上传图片或视频")
        pick(add, 0, File("stubs/server/files/moment1.png"))
        assertEquals(1, add.getAdapter().entities.size)
        send(add, "请选择位置")
        tap(add, R.id.btnLocation, 0)
        send(add, "请选择发送范围")
        val babies = pickRange(add, 1, 1)
        // Only baby 1 is paid, so the class's baby list shows the whole-class row and 小明 alone.
        assertEquals(listOf("全班宝宝", "小明"), (0 until babies.childCount).map { text(babies.getChildAt(it), R.id.tvTitle) })
        // The send-range text starts with a space before the chosen name.
        assertEquals(" 小明", text(add.window.decorView, R.id.tvSendRange))
        send(add, "请选择类型")
        tap(add, R.id.btnType, 0)

        sendAndReload(add, list)
        val moment = list.adapter.entities[0]
        assertEquals(listOf(1), moment.wonderfulBabyList!!.map { it.babyId })
        assertTrue(server.store.files.containsKey(moment.wonderfulImageList!![0].imageUrl))
    }

    @Test
    fun aVideoForTheWholeSchoolReachesOnlyPaidBabies() {
        pay(1)
        val list = openWonderful("13800000002", "大一班")
        val add = openAdd(list)
        pick(add, 1, File("stubs/server/files/moment5.mp4"))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.videoViewFl).visibility)
        tap(add, R.id.btnLocation, 1)
        tap(add, R.id.btnType, 1)
        // Group 0, row 0 is expected to choose all of 大一班, yet the post reaches only the paid baby
        // 1.
        pickRange(add, 0, 0)
        assertEquals(" 大一班", text(add.window.decorView, R.id.tvSendRange))

        sendAndReload(add, list)
        assertEquals(listOf(1), list.adapter.entities[0].wonderfulBabyList!!.map { it.babyId })
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the video cover") { rows.getChildAt(0).findViewById<View>(R.id.videoViewCover).visibility == View.VISIBLE }
    }

    @Test
    fun unpaidBabiesCanNeitherBePickedNorSentTo() {
        val list = openWonderful("13800000002", "大一班")
        val add = openAdd(list)
        assertEquals(0, pickRange(add, 1, 0).childCount)
    }

    @Test
    fun aFailedNextPageOfMomentsIsAskedForAgain() {
        // With 18 copies the class has 21 moments, so the first page holds 20 and the next page
        // holds one.
        repeat(18) { server.store.insert("wonderfuls", server.store.find("wonderfuls", 3)!!.deepCopy()) }
        val list = openWonderful("13800000002", "大一班")
        waitFor("the first page") { list.adapter.itemCount == 20 }
        // The stub server answers the next request for "wonderful:wonderfuls" with status 500. The
        // second loadNext must then fetch the remaining moment.
        loadNextAfterAFailure("wonderful:wonderfuls", list::loadNext) { list.isLoading }
        assertEquals(21, list.adapter.itemCount)
    }
}
