/*
 * Shows the full content of one teacher message. getOpenIntent serializes the TeacherMessage to
 * JSON under the "data" extra, and onCreate parses it back in initView to fill the title, the web
 * view body and the creation time. The layout is set before initHead and initView because both
 * look up views in it.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.DateUtils
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.message.TeacherMessage
import cn.evrilor.dingding.edu.WebViewUtils
import cn.evrilor.qianqianjiayuan.R

class TeacherMessageDetailActivity : BaseHeadActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_message_detail)
        initHead()
        initView()

    }

    private fun initView() {
        // The "data" key must match the one written in getOpenIntent, or there is no message to
        // show.
        val teacherMessage = GsonUtil.jsonToBean(intent.getStringExtra("data"), TeacherMessage::class.java)
        findViewById<TextView>(R.id.tvTitle).text = teacherMessage.title
        WebViewUtils.openWithoutBody( findViewById<WebView>(R.id.webView), teacherMessage.text)
        // A missing createTime is formatted as 0L instead of being passed on as null.
        findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDataTime(teacherMessage.createTime?:0L)
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
        baseHeadView.showTitle("消息详情")
    }

    companion object {
        fun getOpenIntent(context: Context, message: TeacherMessage): Intent {
            val intent = Intent(context, TeacherMessageDetailActivity::class.java)
            // The whole message goes through JSON, so the detail screen needs no further request.
            intent.putExtra("data", GsonUtil.objectToJson(message))
            return intent
        }
    }

}
