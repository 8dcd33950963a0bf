/*
 * Runs the app's NIM instant-messaging session for the logged-in account. Login reuses the
 * credentials cached by SpHelper under "esLoginInfo", or builds them from the user name when none
 * are cached. On success it caches them again, tells the UI kit, and pushes the account's avatar,
 * nickname and profile type to the IM profile. Logout ends the SDK session, clears the cache and
 * logs out of the UI kit. The other helpers build the status-bar notification config, wrap the
 * blocking recent-contact query in a Single, and add a back button to P2P chat screens.
 */
package cn.evrilor.qianqianjiayuan.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import cn.evrilor.data.SpHelper
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import io.reactivex.Single

class EsImHelper {
    companion object {
        /**
         * Reads whatever SpHelper holds under the key that saveLoginInfo writes; login falls back
         * to user-name credentials when this is null.
         */
        fun getLoginInfo(): LoginInfo? {
            return SpHelper.getData("esLoginInfo", LoginInfo::class.java)
        }

        fun saveLoginInfo(info: LoginInfo?) {
            SpHelper.saveData("esLoginInfo", info)
        }

        fun getConfig(): StatusBarNotificationConfig {
            val config = StatusBarNotificationConfig()
            config.notificationEntrance = MainActivity::class.java // 点击通知栏跳转到该Activity
            config.notificationSmallIconId = R.mipmap.ic_launcher
            // 呼吸灯配置
            config.ledARGB = Color.GREEN
            config.ledOnMs = 1000
            config.ledOffMs = 1500
            return config
        }

        /**
         * Does nothing unless AccountRepository reports a logged-in account. Without cached info
         * the user name is both account and token. The result arrives through the callback, so the
         * IM session isn't ready when this returns.
         */
        fun login() {
            if (AccountRepository.isLogin()) {
                val info = getLoginInfo()
                        ?: LoginInfo(AccountRepository.getUser().userName, AccountRepository.getUser().userName)
                NIMClient.getService(AuthService::class.java).login(info)
                        .setCallback(object : RequestCallback<LoginInfo> {
                            override fun onSuccess(info: LoginInfo?) {
                                if (info == null) {
                                    throw  NullPointerException()
                                }
                                // Caching the returned info lets the next login reuse it instead
                                // of rebuilding it from the user name.
                                saveLoginInfo(info)
                                NimUIKit.loginSuccess(info.account)
                                val user = AccountRepository.getUser()
                                val fields: MutableMap<UserInfoFieldEnum, Any> = HashMap()
                                // An empty avatar is left out of the update, while name and
                                // extension are always sent, falling back to empty strings.
                                if (!TextUtils.isEmpty(user.avatarFull)) {
                                    fields[UserInfoFieldEnum.AVATAR] = user?.avatarFull ?: ""
                                }
                                fields[UserInfoFieldEnum.Name] = user?.nickName ?: ""
                                fields[UserInfoFieldEnum.EXTEND] = user?.profileType ?: ""
                                // The profile update's result is ignored, so its failure doesn't
                                // undo the login.
                                NIMClient.getService(UserService::class.java).updateUserInfo(fields)
                                        .setCallback(object : RequestCallback<Void> {
                                            override fun onSuccess(param: Void?) {
                                            }

                                            override fun onFailed(code: Int) {
                                            }

                                            override fun onException(exception: Throwable?) {
                                            }
                                        })
                            }

                            // Failures are only logged and nothing cached changes, so a later call
                            // retries with the same credentials.
                            override fun onFailed(code: Int) {
                                Log.i("esim", code.toString())
                            }

                            override fun onException(exception: Throwable?) {
                                exception?.printStackTrace()
                            }
                        })
            }
        }

        /**
         * Storing null makes the next login rebuild its credentials from the user name.
         */
        fun logout() {
            NIMClient.getService(AuthService::class.java).logout()
            saveLoginInfo(null)
            NimUIKit.logout()
        }

        /**
         * The query blocks the thread that subscribes, so the caller's scheduler decides where it
         * runs. A null service or null result gives an empty list, never an error.
         */
        fun getRecentContacts(): Single<List<RecentContact>> {
            return Single.create<List<RecentContact>>({
                val list = NIMClient.getService(MsgService::class.java)?.queryRecentContactsBlock()
                        ?: ArrayList<RecentContact>()
                it.onSuccess(list)
            })
        }

        /**
         * Applies to P2P sessions opened through the UI kit after this call. The one button
         * finishes the hosting screen and casts the click context to Activity.
         */
        fun customerUi() {
            val options = SessionCustomization()
            val listButton = ArrayList<SessionCustomization.OptionsButton>()
            val backButton = object : SessionCustomization.OptionsButton() {
                override fun onClick(context: Context, view: View, sessionId: String) {
                    (context as Activity).finish()
                }
            }
            backButton.iconId = R.drawable.ic_arrow_left_return_white
            listButton.add(backButton)
            options.buttons = listButton
            NimUIKit.setCommonP2PSessionCustomization(options)
        }

    }
}
