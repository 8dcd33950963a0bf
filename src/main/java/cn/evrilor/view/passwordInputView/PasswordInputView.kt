/*
 * Builds its own children: an EditText that fills the width and a tappable label at the end.
 * Tapping the label flips shown and switches the field between masked and visible password input.
 * The label reads 显示 while the text is masked and 隐藏 while it is shown. Only the hint attribute is
 * read from the layout; the EditText is public, so callers read and set the text through it.
 */
package cn.evrilor.view.passwordInputView

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A password field with an eye toggle: the text is masked until "显示" is tapped, and masked
 * again by "隐藏". The field's hint is the layout's android:hint, or "请输入密码".
 */
class PasswordInputView : FrameLayout {

    val passwordInputView: EditText = EditText(context)
    private val toggle: TextView = TextView(context)
    private var shown = false

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Reads android:hint from attrs; with null attrs, as from the one-argument constructor,
        // getText returns null and the default hint applies.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        val hint = a.getText(0)
        a.recycle()

        passwordInputView.hint = hint ?: "请输入密码"
        passwordInputView.setSingleLine()
        passwordInputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Room on the right for the toggle.
        passwordInputView.setPadding(passwordInputView.paddingLeft, passwordInputView.paddingTop,
                dp(56), passwordInputView.paddingBottom)
        addView(passwordInputView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL))

        toggle.setTextColor(Color.parseColor("#999999"))
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        toggle.gravity = Gravity.CENTER
        toggle.setPadding(dp(12), dp(8), dp(12), dp(8))
        toggle.setOnClickListener {
            shown = !shown
            updateInputType()
        }
        addView(toggle, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL))

        updateInputType()
    }

    private fun updateInputType() {
        passwordInputView.inputType = InputType.TYPE_CLASS_TEXT or
                if (shown) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Keeps the cursor at the end of the text after the input type changes.
        passwordInputView.setSelection(passwordInputView.text.length)
        toggle.text = if (shown) "隐藏" else "显示"
    }

    /**
     * Converts dp to pixels, rounded to the nearest; for example, 12 dp at density 1.5 gives 18 +
     * 0.5 = 18.5, which becomes 18.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
