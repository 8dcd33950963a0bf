/*
 * Lists the parents who have read one teacher message. The message arrives as JSON in the "data"
 * extra, written by getOpenIntent. onCreate parses it into teacherMessage before initHead and
 * initView run, because initView reads it. initView fills the adapter from the message's reader
 * list and shows the alreadyRead value after a label.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.message.TeacherMessage
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.message.teacher.adapter.TeacerReadRecordAdapter

class TeacherReadRecordActivity : BaseHeadActivity() {


    /**
     * Assigned in onCreate before initView reads it; touching it earlier throws.
     */
    lateinit var teacherMessage:TeacherMessage;

    val adapter:TeacerReadRecordAdapter = TeacerReadRecordAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_read_record)
        teacherMessage = GsonUtil.jsonToBean(intent.getStringExtra("data"),TeacherMessage::class.java)
        initHead()
        initView()
    }



    private fun initView() {
        // A null reader list becomes an empty one, and the copy gives the adapter a list separate
        // from the message's.
        adapter.entities = ArrayList(teacherMessage.alreadyReadUser ?: ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The shown count comes from the alreadyRead field, not from the size of the reader list.
        findViewById<TextView>(R.id.tvLabel).text = StringBuilder("已阅读：").append(teacherMessage.alreadyRead).toString()
    }

    private fun initHead() {
        baseHeadView.showTitle("已读家长列表")
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
    }


    companion object {
        fun getOpenIntent(context: Context, message: TeacherMessage): Intent {
            val intent = Intent(context, TeacherReadRecordActivity::class.java)
            // The whole message is serialized, reader list included, so this screen needs no
            // request of its own.
            intent.putExtra("data", GsonUtil.objectToJson(message))
            return intent
        }
    }

}
