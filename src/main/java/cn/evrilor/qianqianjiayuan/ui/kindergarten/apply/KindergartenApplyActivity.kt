/*
 * Collects six text fields for a kindergarten application, checks that each is non-empty, and then
 * submits them through KindergartenRepository. Submission runs as an Rx subscription whose
 * disposable is handed to the progress dialog and the base activity. On success the user is told
 * the application was sent and the screen closes. On error the error message is shown and the
 * screen stays open so the user can try again.
 */
package cn.evrilor.qianqianjiayuan.ui.kindergarten.apply

import android.os.Bundle
import android.text.TextUtils

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.kindergarten.ApplyKindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import kotlinx.android.synthetic.main.activity_kindergarten_apply.*

class KindergartenApplyActivity : BaseHeadActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kindergarten_apply)
        initHead()
        initView()
    }

    private fun initHead() {
        getBaseHeadView().showTitle("申请入驻")
        getBaseHeadView().showBackButton { finish() }
        getBaseHeadView().showHeadRightButton("完成") { attemptSubmit() }
    }

    private fun attemptSubmit() {
        val name = edtName.text.toString()
        val address = edtAddress.text.toString()
        val contactName = edtContactName.text.toString()
        val contactPhone = edtContactPhone.text.toString()
        val submitName = edtSubmitName.text.toString()
        val submitPhone = edtSubmitPhone.text.toString()

        var valid = true
        // Because of the && short-circuit, only the first empty field's tip is shown and the later
        // checks are skipped. For example, if both name and address are empty, only "请输入园区名称"
        // appears.
        valid = valid && checkEmptyAndTips(name, "请输入园区名称")
        valid = valid && checkEmptyAndTips(address, "请输入园区地址")
        valid = valid && checkEmptyAndTips(contactName, "请输入园区联系人姓名")
        valid = valid && checkEmptyAndTips(contactPhone, "请输入园区联系电话")
        valid = valid && checkEmptyAndTips(submitName, "请输入本人姓名")
        valid = valid && checkEmptyAndTips(submitPhone, "请输入本人联系电话")

        if (valid) {
            // The constructor takes the submitter's phone and name first and the kindergarten name
            // last, which is not the order of the fields on screen, so keep this argument order
            // when editing.
            val apply = ApplyKindergarten(submitPhone, submitName, contactName, contactPhone, address, name)
            val disposable = KindergartenRepository.applyKindergarten(apply)
                    .subscribe({
                        dismissProgressDialog()
                        toast("您的申请已提交，我们会尽快联系")
                        finish()
                    }, {
                        toast(it.message)
                        dismissProgressDialog()
                    })

            // The dialog is shown only after subscribe has returned, because it needs the
            // resulting disposable.
            showProgressDialog(disposable, "正在提交…")
            addDisposable(disposable)
        }


    }

    private fun checkEmptyAndTips(text: String, tips: String): Boolean {
        // TextUtils.isEmpty checks only for null or zero length, so a field holding just spaces
        // passes this check.
        if (TextUtils.isEmpty(text)) {
            toast(tips)
            return false
        }
        return true
    }

    private fun initView() {

    }
}
