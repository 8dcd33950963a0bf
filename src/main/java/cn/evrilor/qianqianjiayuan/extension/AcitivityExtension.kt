/*
 * Activity extensions for showing toasts, gating actions on login, loading avatars with Glide and
 * turning API errors into toasts. handleApiError routes its messages through toast, so both show
 * messages the same way.
 */
package cn.evrilor.qianqianjiayuan.extension

import android.app.Activity
import android.content.Intent
import android.widget.ImageView

import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.net.ConnectException

fun Activity.toast(content: String?) {
    ToastHelper.ShowToast(content, this)
}

/**
 * Returns true when the user is logged in. Otherwise it launches the login screen and returns
 * false, so the caller should abandon the gated action.
 */
fun Activity.isLoginOrOpen(): Boolean {
    if (AccountRepository.isLogin()) {
        return true
    }

    val intent = Intent(this, LoginActivity::class.java)
    startActivity(intent)
    return false
}

fun Activity.loadAvatar(imageView: ImageView, url: String) {
    Glide.with(imageView).load(url)
        .error(R.drawable.default_avatar)
        .placeholder(R.drawable.default_avatar)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView)
}

/**
 * A connection failure shows a fixed network-check message. Any other error shows its own message,
 * which may be null.
 */
fun Activity.handleApiError(it: Throwable) {
    if (it is ConnectException) {
        toast("请检查网络是否正常")
    } else {
        toast(it.message)
    }
}
