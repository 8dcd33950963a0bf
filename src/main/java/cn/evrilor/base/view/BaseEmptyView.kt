package cn.evrilor.base.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.evrilor.qianqianjiayuan.R

/**
 * The empty-state overlay of the base screens: an image and a line of text over the content.
 * Hidden until showEmptyView is called. It does not take touches, so pull-to-refresh under it
 * still works.
 */
class BaseEmptyView : FrameLayout {

    private lateinit var ivImage: ImageView
    private lateinit var tvText: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.base_empty_view, this, true)
        ivImage = findViewById(R.id.base_empty_image)
        tvText = findViewById(R.id.base_empty_text)
        visibility = View.GONE
    }

    fun showEmptyView(@DrawableRes image: Int, text: String) {
        ivImage.setImageResource(image)
        tvText.text = text
        visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        visibility = View.GONE
    }
}
