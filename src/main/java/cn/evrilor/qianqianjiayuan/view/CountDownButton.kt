/*
 * Disables the button and counts down 60 s in one-second ticks, showing the seconds left. When the
 * count ends, it restores the text it had before and enables the button again. timer also serves
 * as the flag that a countdown is running: originalText is saved only when timer is null, and
 * reset does nothing when timer is null.
 */
package cn.evrilor.qianqianjiayuan.view

import android.content.Context
import android.os.CountDownTimer
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * The "send SMS code" button: after a code is sent it stays disabled for 60 s, showing the
 * seconds left ("重新发送(59)"), then takes its own text back.
 */
class CountDownButton : AppCompatButton {

    private var timer: CountDownTimer? = null
    private var originalText: CharSequence? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun startCountTime() {
        // Only a fresh start saves the text, so a restart in mid-count keeps the first text
        // instead of saving "重新发送(n)".
        if (timer == null) {
            originalText = text
        }
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(COUNT_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                text = "重新发送(${millisUntilFinished / 1000})"
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        reset()
    }

    private fun reset() {
        if (timer == null) {
            return
        }
        timer = null
        text = originalText
        isEnabled = true
    }

    private companion object {
        const val COUNT_MILLIS = 60_000L
    }
}
