package cn.evrilor.qianqianjiayuan.ui.message.teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.data.rx.kindergarten.KindergartenClassNo
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.data.rx.message.MessageRepository
import cn.evrilor.data.rx.message.SendMessage
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.event.SendTeacherMessageEvent
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.wonderful.add.SelectBabyActivity

import kotlinx.android.synthetic.main.activity_send_message.*

import org.greenrobot.eventbus.EventBus

class SendMessageActivity : BaseHeadActivity() {

    companion object {
        /**
         * Request code that onActivityResult matches to know the range picker returned.
         */
        private const val REQUEST_SEND_RANGE = 222
    }

    /**
     * After loading, index 0 holds the whole-school entry, and the code below depends on that
     * position.
     */
    var classList = ArrayList<TeacherClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_message)

        initView()
        initHead()
        loadData()
    }

    private fun loadData() {

        baseLoadingView.showLoading()
        // A user without an id is queried as id 0.
        val disposable = KindergartenRepository.getKindergartenTeacherClass(AccountRepository.user.id ?: 0)
                ?.subscribe({
                    classList.addAll(it.data.list)
                    val list = ArrayList<Baby>()
                    classList.forEach {
                        // Each class becomes a selectable Baby that carries the class id and uses
                        // the class name. Picking it under the whole-school entry stands for the
                        // whole class.
                        list.add(Baby(null, null, null, null, it.classId, null, null, null, null, null, it.kindergartenClassNo, null, it.kindergartenClassNo?.name, null, null, null, null, null))
                    }
                    // The synthetic whole-school entry has id 0, which the per-class loops skip.
                    val all = TeacherClass(0, 0L, 0, KindergartenClassNo(null, null, 0L, null, 0, 0, null, 0, "全校", 0, true, null, null, list, null), 0, 0L)
                    all.isSelect=true
                    // It is inserted first so that later code can find it at classList[0].
                    classList.add(0,all)
                    baseLoadingView.hideLoading()
                }, {
                    toast(message = it.message)
                    baseLoadingView.hideLoading()
                })
        addDisposable(disposable)
    }

    private fun initView() {
        btnSendRange.setOnClickListener {
            startActivityForResult(SelectBabyActivity.getOpenIntent(context = this, selectMap =classList), REQUEST_SEND_RANGE)
        }
    }

    private fun initHead() {
        baseHeadView.showBackButton { finish() }
        baseHeadView.showTitle("发送通知")
        baseHeadView.showHeadRightButton("发送") {
            attemptSend()
        }
    }

    private fun attemptSend() {

        val title = edtTitle.text.toString()
        val content = edtContent.text.toString()

        if (TextUtils.isEmpty(title)) {
            toast(message = "请输入标题")
            return
        }

        if (TextUtils.isEmpty(content)) {
            toast(message = "请输入正文")
            return
        }
        // The range text is set only in onActivityResult, so this check also keeps classList[0]
        // from being read before a range is chosen. A selection with no names gives an empty text
        // and is rejected here too.
        if (TextUtils.isEmpty(tvSendRange.text.toString())) {
            toast(message = "请选择发送范围")
            return
        }
        val ids = ArrayList<String>()
        // 首项（全校）中选中的条目按班级发送
        var hasSelelct : Boolean = false

          // First pass: classes picked under the whole-school entry.
          if(classList[0].kindergartenClassNo != null &&  classList[0].kindergartenClassNo!!.baby != null)
        {
              for (baby in classList[0].kindergartenClassNo!!.baby!!) {
                if (baby?.isSelect == true) {
                      // A class with a null classNoId adds an empty string as its id.
                      ids.add(baby?.classNoId?.toString() ?: "")
                      hasSelelct =true
                }
            }
        }
        // 否则按各班选中的宝宝发送
           if(!hasSelelct){

            // Example: no class picked, and babies 5 and 8 selected in a real class. That gives
            // ids ["5", "8"] and type BABY.
            for (c in classList)
            {
                if( c.id!=0&&c.kindergartenClassNo !=null && c.kindergartenClassNo!!.baby!=null )
                {
                    for (baby in c.kindergartenClassNo!!.baby!!) {
                        if (baby?.isSelect == true) {
                           ids.add(baby.id.toString())
                        }
                    }
                }
            }
         }
        // The type tells the server whether the ids are class ids or baby ids.
        val forwardType =  if (hasSelelct)  "CLASSNO" else "BABY"
        // The link is sent as typed, so it may be an empty string.
        val sendMessage = SendMessage(forwardType, ids, "msg", content, title, "Teacher", edtLink.text.toString(), AccountRepository.user.id)
        val disposable = MessageRepository.sendTeacherMessage(sendMessage).subscribe({
            dismissProgressDialog()
            setResult(Activity.RESULT_OK)
            EventBus.getDefault().post(SendTeacherMessageEvent())
            finish()
        }, {
            toast(message = it.message)
            dismissProgressDialog()
        })
        showProgressDialog(disposable, "正在提交")
        addDisposable(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SEND_RANGE && resultCode == Activity.RESULT_OK) {

            // The picker's shared selectMap replaces this list, so the selection made there is
            // what attemptSend reads.
            classList = SelectBabyActivity.selectMap
            // Names are added with a leading space each, for example " Class A Class B".
            var rang = ""
            var hasSelelct : Boolean = false

            if(classList[0].kindergartenClassNo != null &&  classList[0].kindergartenClassNo!!.baby != null)
            {

                for (b in classList[0].kindergartenClassNo!!.baby!!) {
                    if (b?.isSelect == true) {
                        rang += " " + b?.name
                        hasSelelct=true
                    }
                }
            }
           // Falls back to baby names only when no whole class was picked, the same rule
           // attemptSend uses.
           if(!hasSelelct){

                for (c in classList)
                {
                    if(c.id!=0&&c.kindergartenClassNo !=null && c.kindergartenClassNo!!.baby!=null )
                    {
                        for (b in c.kindergartenClassNo!!.baby!!) {
                            if (b?.isSelect == true) {
                                rang += " " + b.name
                            }
                        }
                    }
                }
            }


            tvSendRange.text = rang
        }
    }

}
