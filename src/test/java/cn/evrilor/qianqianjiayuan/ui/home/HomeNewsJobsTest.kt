/*
 * Tests the home news tabs and the news detail with collecting, and My Collections with removal.
 * It also covers the wonderful-moments unread count after the activity is recreated, news without
 * a createTime, the single header after the home fragment's view is rebuilt, and a retry of a
 * failed collections page. Each check reads the screen and then, where a tap writes data, the stub
 * server's store.
 */
package cn.evrilor.qianqianjiayuan.ui.home

import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.evrilor.base.util.DateUtils
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.collect.MyCollectActivity
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.kindergarten.PARENT
import cn.evrilor.qianqianjiayuan.ui.kindergarten.htmlShown
import cn.evrilor.qianqianjiayuan.ui.kindergarten.rows
import cn.evrilor.qianqianjiayuan.ui.kindergarten.shownTexts
import cn.evrilor.qianqianjiayuan.ui.kindergarten.startAs
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.int
import stubserver.json

class HomeNewsJobsTest : ServerTest() {

    /**
     * Gives the newsIds of one user's collect rows in store order; for example, [4, 6] once j18
     * has added news 6 after the seeded 4.
     */
    private fun collects(userId: Int) = server.store.table("collects").filter { it.int("userId") == userId }.map { it.int("newsId") }

    @Test
    fun j18ThreeNewsListsOpenDetailAndCollect() {
        val main = startAs(PARENT, "小明")
        val home = main.homeFragment
        val titles = listOf(listOf("阳光幼儿园春季运动会圆满举行", "夏季儿童防溺水安全提示"),
                listOf("如何培养孩子的阅读习惯", "孩子入园焦虑怎么办"), listOf("小儿推拿：缓解积食的小妙招", "春季饮食调养"))
        var list: RecyclerView? = null
        // Selects each of the three tabs in turn and waits until its row titles match titles[i].
        // The list ends up holding tab 2's list, whose first row is tapped next.
        for (i in 0..2) {
            home.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
            list = home.fragmentList[i]!!.view!!.findViewById(R.id.list)
            // shownTexts()[0] is the first visible text of a row, which is its title.
            waitFor("the news of tab $i") { (0 until list!!.childCount).map { list!!.getChildAt(it).shownTexts()[0] } == titles[i] }
        }
        list!!.getChildAt(0).performClick()
        val detail = Host.next(main)
        assertEquals("小儿推拿：缓解积食的小妙招", detail.findViewById<TextView>(R.id.tvTitle).text)
        // Expects the stored timestamp run through DateUtils, so the check follows whatever format
        // that utility produces.
        assertEquals(DateUtils.formatDataTime(1711065600000), detail.findViewById<TextView>(R.id.tvTime).text)
        assertTrue(detail.htmlShown().contains("顺时针摩腹五分钟"))
        detail.findViewById<View>(R.id.base_head_right).performClick()
        waitFor("the toast") { Host.lastToast() == "收藏成功" }
        // The seeded collection of news 4 stays first, and the tap appends the detail's news id,
        // 6.
        assertEquals(listOf(4, 6), collects(1))
    }

    @Test
    fun j19MyCollectionsOpenAndRemove() {
        val main = startAs(PARENT, "小明")
        main.findViewById<View>(R.id.mainTabUserCenter).performClick()
        main.userCenterFragment.view!!.findViewById<View>(R.id.btnMyCollect).performClick()
        val mine = Host.next(main) as MyCollectActivity
        waitFor("the collection") { mine.rows().map { it[0] } == listOf("如何培养孩子的阅读习惯") }
        mine.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = Host.next(mine)
        assertEquals("如何培养孩子的阅读习惯", detail.findViewById<TextView>(R.id.tvTitle).text)
        Host.back(detail)
        mine.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performLongClick()
        // A long press asks for confirmation before anything is removed; only the positive button
        // deletes.
        assertEquals("取消该篇收藏？", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the empty collection") { "暂无收藏哦~" in mine.shownTexts() }
        // Removal deletes the row from the store, not just from the list.
        assertEquals(emptyList<Int>(), collects(1))
    }

    @Test
    fun homeTabTappedAgainAfterARecreationRefreshesTheShownPage() {
        // Turns on wonderful moments for baby 1, so the header shows the unread-count line.
        server.store.table("babyPermissions").add(json("babyId" to 1, "wonderfulStatus" to true))
        // Host.recreate hands back the new MainActivity. The tab tap below must reach the home
        // page of this new instance.
        val main = Host.recreate(startAs(PARENT, "小明")) as MainActivity
        fun unread() = main.homeFragment.headFragment.view?.findViewById<TextView>(R.id.tvWonderfulUnread)?.text
        waitFor("the unread count") { unread() == "2 条精彩时刻未读" }
        // A read record stamped now is expected to bring the count from 2 to 0.
        server.store.table("wonderfulReads").add(json("userId" to 1, "babyId" to 1, "readTime" to System.currentTimeMillis()))
        main.findViewById<View>(R.id.mainTabHome).performClick()
        waitFor("the count refreshed") { unread() == "0 条精彩时刻未读" }
    }

    @Test
    fun newsWithoutATimeIsListed() {
        // Drops createTime from news 1; the list must still show that news rather than skip it.
        server.store.find("news", 1)!!.remove("createTime")
        val list = startAs(PARENT, "小明").homeFragment.fragmentList[0]!!.view!!.findViewById<RecyclerView>(R.id.list)
        waitFor("the news") { (0 until list.childCount).map { list.getChildAt(it).shownTexts()[0] }.contains("阳光幼儿园春季运动会圆满举行") }
    }

    @Test
    fun homeMadeAgainKeepsItsOneHeader() {
        val main = startAs(PARENT, "小明")
        val home = main.homeFragment
        // Detaching and then attaching the home fragment rebuilds its view. The header fragment
        // must be neither added a second time nor left outside fragmentHead.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        Host.idle()
        assertEquals(listOf(home.headFragment), home.childFragmentManager.fragments.filterIsInstance<HomeHeadFragment>())
        assertTrue(home.headFragment.view!!.parent === home.view!!.findViewById<View>(R.id.fragmentHead))
    }

    @Test
    fun aFailedNextPageOfCollectionsIsAskedForAgain() {
        // Twenty extra collects fill the first page of 20 exactly. The seeded collect is then left
        // for the next page, which explains the 21.
        repeat(20) { server.store.insert("collects", json("userId" to 1, "newsId" to 5, "createTime" to 1)) }
        val main = startAs(PARENT, "小明")
        main.findViewById<View>(R.id.mainTabUserCenter).performClick()
        val mine = main.userCenterFragment.view!!.findViewById<View>(R.id.btnMyCollect).let { it.performClick(); Host.next(main) as MyCollectActivity }
        waitFor("the first page") { mine.adapter.itemCount == 20 }
        // Passes the endpoint key, the page loader and the loading flag of this screen to the
        // shared retry check.
        loadNextAfterAFailure("news:collect", mine::loadNext) { mine.isLoading }
        assertEquals(21, mine.adapter.itemCount)
    }
}
