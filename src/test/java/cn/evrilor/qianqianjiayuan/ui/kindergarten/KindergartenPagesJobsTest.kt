/*
 * Shared helpers read a screen by its visible texts. Tests cover the week menu, the kindergarten
 * introduction with its customer service, the class baby list with a name filter, the school video
 * with dialling, and the teacher's view of the intro and the menu. shownTexts walks the view tree
 * depth-first and drops hidden subtrees. rows applies it to each laid-out child of a RecyclerView.
 * startAs waits until the head name and the selected kindergarten (id 1) are set before a test
 * acts. The parent and teacher phones are shared with other test files.
 */
package cn.evrilor.qianqianjiayuan.ui.kindergarten

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.menu.WeekMenuActivity
import cn.evrilor.qianqianjiayuan.ui.setting.CustomerListActivity
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The texts of the shown text views under this view, in layout order. */
fun View.shownTexts(): List<String> = when {
    // A view that is not VISIBLE hides its whole subtree, so a row whose subtitle is GONE yields
    // only its title.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    // Visits children in index order, which gives layout order for linear rows.
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

fun Activity.shownTexts() = window.decorView.shownTexts()

/** The texts of each row of the screen's list. */
fun Activity.rows(list: Int = R.id.recyclerView) = findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).shownTexts() } }

/**
 * Reads the HTML the WebView last got through loadDataWithBaseURL, as recorded by Robolectric's
 * shadow.
 */
fun Activity.htmlShown(): String = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

/** Starts the app signed in as the parent (baby 小明 selected) or the teacher (class 大一班 selected). */
fun ServerTest.startAs(phone: String, selected: String): MainActivity = startLoggedIn(phone).also { main ->
    waitFor("the selection") { main.findViewById<TextView>(R.id.btnHeadName).text == selected && DataCenter.selectKindergarten.value?.id == 1 }
}

/** Taps a button of the home header and opens the screen it starts. */
fun MainActivity.openFromHeader(button: Int): Activity {
    // Clicks inside the header fragment's view, since these entry buttons live there rather than
    // in the activity's own layout.
    homeFragment.headFragment.view!!.findViewById<View>(button).performClick()
    return Host.next(this)
}

const val PARENT = "13800000001"
const val TEACHER = "13800000002"

/**
 * Fixes the screen size, so the same number of rows is laid out on every run.
 */
@Config(qualifiers = "w360dp-h720dp")
class KindergartenPagesJobsTest : ServerTest() {

    @Test
    fun j24WeekMenuShowsThisWeeksDaysAndDishes() {
        val menu = startAs(PARENT, "小明").openFromHeader(R.id.btnWeekMenu) as WeekMenuActivity
        waitFor("the menu") { menu.rows().isNotEmpty() }
        // The adapter holds one entry per day from Monday to Saturday, including days without
        // dishes.
        assertEquals(listOf("周一", "周二", "周三", "周四", "周五", "周六"), menu.adapter.entities.map { it.week })
        assertEquals(listOf("早餐", "牛奶、鸡蛋饼", "午餐", "番茄炒蛋、米饭", "午点", "苹果"), menu.rows()[0])
        // Row 5 (Saturday) may lie below the screen. Scrolling there and idling lays it out, and
        // it shows only the empty-day text.
        assertEquals(listOf("暂无菜谱"), menu.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
            rv.scrollToPosition(5); Host.idle(); rv.findViewHolderForAdapterPosition(5)!!.itemView.shownTexts() })
    }

    @Test
    fun j28KindergartenIntroAndItsCustomerService() {
        val intro = startAs(PARENT, "小明").openFromHeader(R.id.btnKindergartenIntro)
        waitFor("the introduction") { intro.findViewById<TextView>(R.id.tvTitle).text == "阳光幼儿园" }
        assertEquals("幸福路 1 号", intro.findViewById<TextView>(R.id.tvAddress).text)
        assertTrue(intro.htmlShown().contains("阳光幼儿园创办于 2010 年"))
        intro.findViewById<View>(R.id.base_head_right).performClick()
        val service = Host.next(intro) as CustomerListActivity
        waitFor("the service list") { service.rows().isNotEmpty() }
        // take(2) keeps each row's name and phone and ignores anything else it shows.
        assertEquals(listOf(listOf("阳光幼儿园 前台", "02188880002")), service.rows().map { it.take(2) })
    }

    @Test
    fun j29ClassBabyListFiltersByName() {
        val list = startAs(PARENT, "小明").openFromHeader(R.id.btnBabyList)
        waitFor("the class") { list.rows().size == 5 }
        assertEquals(listOf("小明", "小红", "小强", "小丽", "大明"), list.rows().map { it[0] })
        assertTrue(list.rows().all { "大一班" in it.joinToString() })
        list.findViewById<EditText>(R.id.edtSearch).setText("明")
        // The search "明" keeps only names containing it, so 5 babies drop to 小明 and 大明.
        waitFor("the filtered list") { list.rows().map { it[0] } == listOf("小明", "大明") }
    }

    @Test
    fun j32SchoolVideoShowsImageAndDialsTheKindergarten() {
        val video = startAs(PARENT, "小明").openFromHeader(R.id.btnSchoolVideo)
        assertEquals("校园视云", video.findViewById<TextView>(R.id.base_head_title).text)
        // The image arrives asynchronously, so the test waits for a drawable instead of checking
        // at once.
        waitFor("the image") { video.findViewById<android.widget.ImageView>(R.id.ivImage).drawable != null }
        video.findViewById<View>(R.id.btnContact).performClick()
        // Takes the intent the contact button started; ACTION_DIAL with a tel: URI only opens the
        // dialer with the number filled in.
        val dial = shadowOf(video).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02188880001", dial.data.toString())
    }

    @Test
    fun teacherPagesUseTheClassKindergartenAndAnEmptyWeekSaysSo() {
        val main = startAs(TEACHER, "大一班")
        val intro = main.openFromHeader(R.id.btnKindergartenIntro)
        waitFor("the introduction") { intro.findViewById<TextView>(R.id.tvTitle).text == "阳光幼儿园" }
        Host.back(intro)
        val menu = main.openFromHeader(R.id.btnWeekMenu) as WeekMenuActivity
        waitFor("the menu") { menu.adapter.entities.size == 6 }
        Host.back(menu)
        // Emptying menus after the first visit means that reopening the screen, a new activity,
        // meets an empty week.
        server.store.table("menus").clear()
        val empty = main.openFromHeader(R.id.btnWeekMenu)
        waitFor("the empty week") { "本周暂无菜谱" in empty.shownTexts() }
    }

}
