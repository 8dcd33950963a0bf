/*
 * A ConstraintLayout that inflates item_input_nomarl into itself: one label and one edit field,
 * whose hint, text and label are set through this class.
 */
package cn.evrilor.qianqianjiayuan.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import cn.evrilor.qianqianjiayuan.R
import kotlinx.android.synthetic.main.item_input_nomarl.view.*

/**
 * 输入项的封装
 */
class ItemInputView : ConstraintLayout {
    // Each of the three constructors calls init, so the child views exist however the view is
    // created.
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }
    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_input_nomarl, this, true)
    }

    fun setHint(text: String) {
        edtContent.hint = text
    }

    fun setText(text: String) {
        this.edtContent.setText(text)
    }

    fun setLabel(text: String) {
        this.tvLabel.text = text
    }

    // Exposes the inner EditText so callers can read its content or attach listeners.
    val editText: EditText
        get() = edtContent
}
