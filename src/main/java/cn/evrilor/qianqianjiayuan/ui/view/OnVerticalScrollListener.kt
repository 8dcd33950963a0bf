package cn.evrilor.qianqianjiayuan.ui.view

import android.support.v7.widget.RecyclerView

/**
 * Tells a list's downward scrolls apart: onScrolledToBottom when it can scroll no further,
 * else onScrolledDown.
 */
open class OnVerticalScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy <= 0) return
        if (!recyclerView.canScrollVertically(1)) onScrolledToBottom() else onScrolledDown()
    }

    open fun onScrolledToBottom() {}

    open fun onScrolledDown() {}
}
