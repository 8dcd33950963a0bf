package cn.evrilor.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.evrilor.qianqianjiayuan.R

/**
 * The loading overlay of the base screens: a spinner with "加载中..." over the content. Hidden
 * until showLoading is called. It does not take touches, so the content under it still scrolls.
 */
class BaseLoadingView : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.base_loading_view, this, true)
        visibility = View.GONE
    }

    fun showLoading() {
        visibility = View.VISIBLE
    }

    fun hideLoading() {
        visibility = View.GONE
    }
}
