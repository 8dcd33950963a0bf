/*
 * Runs a parent's baby timeline against the stub server from start to finish. Twenty inserted
 * check-ins push the rest of the timeline onto a second page, and that page fails once and is
 * asked for again on a later scroll to the bottom. The test then taps the first two rows: one
 * opens a dialog and the other opens the wonderful-moment detail screen.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.dynamic

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.openFromHome
import cn.evrilor.qianqianjiayuan.ui.shows
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.json

class DynamicJobsTest : ServerTest() {

    @Test
    fun parentPagesTheTimelineOpensAWonderfulAndPreviewsAPhoto() {
        // 20 older check-ins of 小明 make a second page
        repeat(20) { server.store.insert("dynamics", json("babyId" to 1, "classNoId" to 1, "dynamicType" to "OPENLOG",
                "content" to "到校门打卡", "image" to "gate1.png", "createTime" to 1_000_000L + it)) }
        val timeline = openFromHome("13800000001", R.id.btnDynamic) { it.shows("小明") } as DynamicListActivity
        val list = timeline.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the first page") { list.childCount > 0 }
        // The first page stops at 20 rows even though more dynamics exist. The 24 awaited below
        // counts both pages together.
        assertEquals(20, timeline.adapter.itemCount)
        // The row text joins the baby's name to the stored content, so "小明" + "到校门打卡" shows as one
        // string.
        assertEquals("小明到校门打卡", list.getChildAt(0).findViewById<TextView>(R.id.tvContent).text.toString())
        // the second page fails once; the next scroll to the bottom asks for it again
        server.failNext["baby:dynamic"] = 500
        list.scrollBy(0, 100_000)
        waitFor("the failed page") { !timeline.isLoading }
        // Scrolling up a little first means the next scroll reaches the bottom again. The list
        // already sits at the end after the failed load, so a scroll down alone would not move it.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
        waitFor("the second page") { timeline.adapter.itemCount == 24 }

        list.scrollToPosition(0)
        Host.idle()
        // Scrolling back to the top and idling lays row 0 out again, so its view holder exists
        // before the tap.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Host.next(timeline) as DynamicWonderfulDetailActivity
        assertEquals("小明", detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("在操场的精彩时刻：户外活动", detail.findViewById<TextView>(R.id.tvContent).text.toString())
    }
}
