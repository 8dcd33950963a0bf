/*
 * Settings screen that wires buttons to other screens and confirms logout. Navigation buttons
 * start CustomerListActivity, BindThirdLoginActivity, ChangePasswordActivity or the about-us
 * protocol page. Logout runs an ordered teardown: push alias, stored account data, IM session,
 * result code, broadcast event, then finish. The version button is only used as a label showing
 * the app version.
 */
package cn.evrilor.qianqianjiayuan.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Button

import cn.jpush.android.api.JPushInterface
import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.data.event.LogoutEvent
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.account.BindThirdLoginActivity
import cn.evrilor.qianqianjiayuan.ui.account.ChangePasswordActivity
import cn.evrilor.qianqianjiayuan.ui.protocol.ProtocolActivity

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseHeadActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initHead()
        iniView()
    }

    private fun iniView() {
        findViewById<Button>(R.id.btnService).setOnClickListener {
            // The intent carries no kindergartenId, so CustomerListActivity requests and shows
            // PLATFORM contacts.
            startActivity(Intent(this, CustomerListActivity::class.java))
        }
        findViewById<Button>(R.id.btnThirdLogin).setOnClickListener {
            startActivity(Intent(this, BindThirdLoginActivity::class.java))
        }
        findViewById<Button>(R.id.btnAboutUs).setOnClickListener {
            ProtocolActivity.openAboutUs(this)
        }
        findViewById<Button>(R.id.btnChangePassword).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }


        findViewById<Button>(R.id.btnClearCache).setOnClickListener {
            toast(this, "缓存已清理")

        }
        findViewById<Button>(R.id.btnLogout).setOnClickListener {
            AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle("提示")
                    .setMessage("是否退出当前用户？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ ->
                        JPushInterface.deleteAlias(this, AccountRepository.getUser().id ?: 0);
                        AccountRepository.clearUseData()
                        EsImHelper.logout()

                        // A caller that started this screen for a result receives RESULT_OK. Any
                        // other screen subscribed on the default EventBus learns of the logout
                        // through LogoutEvent.
                        setResult(Activity.RESULT_OK)

                        EventBus.getDefault().post(LogoutEvent())

                        // The activity closes only after the teardown and notifications have run.
                        finish()

                    }.show()
        }

        findViewById<Button>(R.id.btnVersion).apply {
            // The label embeds the value returned by CommonUtil.getVersion for this activity.
            text = "当前版本（${CommonUtil.getVersion(this@SettingActivity)})"
        }

    }


    private fun initHead() {

        baseHeadView.showBackButton { finish() }
        baseHeadView.showTitle("设置")

    }


}
