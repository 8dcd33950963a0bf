/*
 * Drives the Me tab, settings, profile editor and home header through the Robolectric host against
 * the stub server, checking screen texts, dial intents and the rows the server stores. Each test
 * signs in with startAs, which closes any earlier session and waits until the app-wide baby and
 * class lists have been reloaded. Navigation goes through click, which taps a view and runs the
 * main looper, and through Host.next, which opens the activity the previous screen started. List
 * screens are read with rows and row, which use the RecyclerView placed first under base_content.
 */
package cn.evrilor.qianqianjiayuan.ui.user

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.evrilor.base.util.DateUtils
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.int
import stubserver.json
import stubserver.str
import java.io.File

const val PARENT = "13800000001"

class MeJobsTest : ServerTest() {

    @Test
    fun j11CustomerServiceOfPlatformAndKindergartenDials() {
        val main = startAs(PARENT)
        // The settings button is on the Me tab's view, so meTab opens that tab first.
        click(meTab(main), R.id.ibtSetting)
        val settings = Host.next(main)
        click(settings, R.id.btnService)
        val platform = Host.next(settings)
        // An empty list means the server's answer has not arrived yet, so rows are compared only
        // after one shows.
        waitFor("the platform's list") { rows(platform).isNotEmpty() }
        assertEquals(listOf("平台客服 小周 4008001234"), rows(platform))
        // The call button hands off to the system dialer, and shadowOf records that started
        // activity without opening it, so its intent is checked directly.
        click(row(platform, 0), R.id.ibtCall)
        val dial = shadowOf(platform).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008001234", dial.dataString)
        // Backing out of both screens leaves the main activity on top again before the home tab is
        // tapped.
        Host.back(platform); Host.back(settings)

        click(main, R.id.mainTabHome)
        // The intro button works on the selected kindergarten, so the test waits until DataCenter
        // holds kindergarten 1.
        waitFor("the kindergarten") { DataCenter.selectKindergarten.value?.id == 1 }
        click(main, R.id.btnKindergartenIntro)
        val intro = Host.next(main)
        tapHeadRight(intro)
        val kindergarten = Host.next(intro)
        waitFor("the kindergarten's list") { rows(kindergarten).isNotEmpty() }
        assertEquals(listOf("阳光幼儿园 前台 02188880002"), rows(kindergarten))
    }

    @Test
    fun j12MeTabOfParentShowsBabyFamilyAndUnpaidServices() {
        val me = meTab(startAs(PARENT))
        // The own name and the family card arrive separately, so the wait covers both before the
        // rest is read.
        waitFor("my name and the family card") { text(me, R.id.tvName) == "明明妈妈" && text(find(me, R.id.myFamilyView), R.id.tvName) == "明明爸爸" }
        val baby = me.findViewById<View>(R.id.myBabyView)
        assertEquals("小明", text(baby, R.id.tvName))
        assertEquals("阳光幼儿园 | 大一班", text(baby, R.id.tvDetail))
        assertEquals(View.VISIBLE, baby.findViewById<View>(R.id.ivGender).visibility)
        // The age depends on today's date, so only its shape is checked: digits followed by " 岁".
        assertTrue(text(baby, R.id.tvAge).matches(Regex("\\d+ 岁")))
        assertEquals("手机尾号0004", text(find(me, R.id.myFamilyView), R.id.tvDetail))
        // The service states load after the profile, so the first is waited for and the second is
        // then read directly.
        waitFor("the services") { text(me, R.id.tvMyLive) == "未开通" }
        assertEquals("未开通", text(me, R.id.tvSchoolVideo))
    }

    @Test
    fun j12MeTabOfTeacherAndDriverIsTheStaffLayout() {
        // Both staff accounts are expected to get the same layout: the staff block shown and the
        // user block gone.
        for ((phone, name) in listOf("13800000002" to "李华", "13800000003" to "张强")) {
            val me = meTab(startAs(phone))
            waitFor("the staff name") { text(me, R.id.tvTeahcerName) == name }
            assertEquals(View.VISIBLE, me.findViewById<View>(R.id.csTeacher).visibility)
            assertEquals(View.GONE, me.findViewById<View>(R.id.csUser).visibility)
        }
    }

    @Test
    fun j13EditProfileWithNewAvatar() {
        val main = startAs(PARENT)
        click(meTab(main), R.id.llUserInfo)
        val info = Host.next(main) as UserInfoActivity
        info.findViewById<EditText>(R.id.edtNickName).setText("小明的妈妈")
        click(info, R.id.btnSex)
        // Item 0 of the sex dialog; the server's row is later expected to hold gender 1.
        Host.clickDialogItem(0)
        click(info, R.id.btnAvatar)
        // The save tapped inside beforeUpload runs before Host.idle lets the upload finish, so the
        // editor must refuse to save and show its waiting toast.
        pickImage(info) {
            tapHeadRight(info)
            assertEquals("头像上传中，请稍候", Host.lastToast())
        }
        // The avatar field is filled only once the upload has returned.
        waitFor("the upload") { info.avatar.isNotEmpty() }
        tapHeadRight(info)
        waitFor("the save") { Host.lastToast() == "已修改" }
        // The editor finished itself after saving, and handing its result back lets the main
        // screen refresh the Me tab.
        Host.deliverResult(info)
        waitFor("the new nickname") { text(meTab(main), R.id.tvName) == "小明的妈妈" }
        val user = server.store.find("users", 1)!!
        assertEquals(1, user.int("gender"))
        // The stored URL is the stub OSS base URL plus a file key, so stripping the prefix must
        // leave a key the server holds.
        assertTrue(server.store.files.containsKey(user.str("avatar")!!.removePrefix(server.ossUrl)))
        assertEquals(user.str("avatar"), DataCenter.user.value!!.avatarFull)
    }

    @Test
    fun j14SwitchBabyAndClassFromTheHomeHeader() {
        // An expiry 30 days ahead: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, computed as a Long.
        // The Me tab is later expected to show it as formatted by DateUtils.formatDate.
        val end = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
        // This gives baby 500 the wonderful service until that end time but not the security
        // service. After the switch, the test therefore expects one date and one "未开通".
        server.store.table("babyPermissions").add(json("babyId" to 500, "wonderfulStatus" to true, "wonderfulEndTime" to end, "securityStatus" to false))
        val main = startAs(PARENT)
        val home = main.homeFragment.view!!
        waitFor("the selected baby") { text(home, R.id.btnHeadName) == "小明" }
        click(home, R.id.btnHeadName)
        Host.clickDialogItem(2)
        waitFor("the new baby") { text(home, R.id.btnHeadName) == "小刚" }
        assertEquals("星星幼儿园", text(home, R.id.tvTitle))
        waitFor("its kindergarten") { DataCenter.selectKindergarten.value?.name == "星星幼儿园" }
        val me = meTab(main)
        waitFor("its services") { text(me, R.id.tvMyLive) == "${DateUtils.formatDate(end)} 到期" }
        assertEquals("未开通", text(me, R.id.tvSchoolVideo))

        // A second startAs closes the parent's session first, so the teacher starts like a fresh
        // phone.
        val teacherHome = startAs("13800000002").homeFragment.view!!
        waitFor("the selected class") { text(teacherHome, R.id.btnHeadName) == "大一班" }
        click(teacherHome, R.id.btnHeadName)
        // For a teacher the header dialog lists classes, and item 1 is expected to be 大二班 with
        // classId 500.
        Host.clickDialogItem(1)
        waitFor("the new class") { text(teacherHome, R.id.btnHeadName) == "大二班" }
        waitFor("its kindergarten") { text(teacherHome, R.id.tvTitle) == "阳光幼儿园" }
        assertEquals(500, DataCenter.selectClass.value?.classId)
    }
}

/**
 * Starts the app signed in (after another user: as on a fresh phone), once the app-wide lists,
 * which outlive a test in this process, are the ones it loaded for this user.
 */
fun ServerTest.startAs(phone: String): MainActivity {
    // A non-null top means an earlier start is still open in this process. Closing it and denying
    // every permission the manifest requests makes the splash ask again, which startLoggedIn waits
    // for.
    if (Host.top != null) {
        Host.closeAll()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
    }
    // The wait compares identity (!==), so a reload with equal contents still counts, while the
    // lists left over from an earlier test do not.
    val lists = DataCenter.babyList.value to DataCenter.classList.value
    return startLoggedIn(phone).also {
        // For a driver the wait ends at once, whether or not either list changed.
        waitFor("the lists") { DataCenter.babyList.value !== lists.first || DataCenter.classList.value !== lists.second || CommonHelper.isDriver() }
    }
}

/** The view of that id in an activity or under a view. */
fun find(root: Any, id: Int): View = if (root is Activity) root.findViewById(id) else (root as View).findViewById(id)

fun click(root: Any, id: Int) {
    // Idling after the tap runs the posted work, so the next assertion sees the click's effect.
    find(root, id).performClick()
    Host.idle()
}

fun tapHeadRight(activity: Activity) = click(activity, R.id.base_head_right)

fun text(root: Any, id: Int): String = (find(root, id) as TextView).text.toString()

/** Opens the Me tab; its view. */
fun meTab(main: MainActivity): View {
    click(main, R.id.mainTabUserCenter)
    // The !! throws if the fragment has no view after the tab was tapped.
    return main.userCenterFragment.view!!
}

/**
 * The cast throws on any screen whose first child under base_content is not a RecyclerView.
 */
fun list(activity: Activity): RecyclerView = activity.findViewById<ViewGroup>(R.id.base_content).getChildAt(0) as RecyclerView

/** The row at that position of the screen's list, scrolled into view. */
fun row(activity: Activity, position: Int): View {
    list(activity).scrollToPosition(position)
    // Scrolling only requests layout; letting 50 ms pass runs it, so the holder exists. Without
    // that pass, the lookup below can return null and the !! throws.
    Host.pass(50)
    return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
}

/** The texts of each row of the screen's list, once laid out. */
fun rows(activity: Activity): List<String> {
    Host.pass(50)
    val list = list(activity)
    // Only attached children are read, so rows outside the laid-out area are missing. For example,
    // a row with TextViews "平台客服", "小周" and "4008001234" gives "平台客服 小周 4008001234".
    return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
}

private fun texts(view: View): List<String> = when {
    // A hidden view drops out together with everything under it, and empty TextViews are filtered
    // out as well.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Answers the photo picker the activity opened, as the system's picker would, with a small image;
 * the user's steps before its upload can end.
 */
fun pickImage(activity: Activity, beforeUpload: () -> Unit = {}) {
    val request = shadowOf(activity).nextStartedActivityForResult
    // The assertion fails unless the next activity started for a result is a GET_CONTENT picker.
    assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
    // The stub image is copied into the cache directory so the result can carry a file Uri the app
    // can read.
    val file = File(activity.cacheDir, "picked.png").apply { writeBytes(File("stubs/server/files/baby2.png").readBytes()) }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    // This runs after the result is delivered but before idle gives the background upload time to
    // finish.
    beforeUpload()
    Host.idle()
}
