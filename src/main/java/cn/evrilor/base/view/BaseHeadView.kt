package cn.evrilor.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.evrilor.qianqianjiayuan.R

/**
 * The head bar of the base screens: a back button ("返回"), an optional left text button, the
 * title, an optional right text button and a dividing line below. The bar stays hidden until
 * showTitle or showBackButton is called, so screens that draw their own head show none.
 */
class BaseHeadView : LinearLayout {

    private lateinit var btnBack: TextView
    private lateinit var btnLeft: TextView
    private lateinit var tvTitle: TextView
    private lateinit var btnRight: TextView
    private lateinit var divideLine: View

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.base_head_view, this, true)
        btnBack = findViewById(R.id.base_head_back)
        btnLeft = findViewById(R.id.base_head_left)
        tvTitle = findViewById(R.id.base_head_title)
        btnRight = findViewById(R.id.base_head_right)
        divideLine = findViewById(R.id.base_head_divide_line)
        visibility = View.GONE
    }

    fun showTitle(title: String?) {
        visibility = View.VISIBLE
        tvTitle.text = title ?: ""
    }

    fun showBackButton(listener: View.OnClickListener) {
        visibility = View.VISIBLE
        btnBack.visibility = View.VISIBLE
        btnBack.setOnClickListener(listener)
    }

    fun showHeadRightButton(text: String, listener: View.OnClickListener) {
        btnRight.text = text
        btnRight.visibility = View.VISIBLE
        btnRight.setOnClickListener(listener)
    }

    fun showHeadLeftButton(text: String, listener: View.OnClickListener) {
        btnLeft.text = text
        btnLeft.visibility = View.VISIBLE
        btnLeft.setOnClickListener(listener)
    }

    fun hideBaseHead() {
        visibility = View.GONE
    }

    fun hideDivideLine() {
        divideLine.visibility = View.GONE
    }
}
