/*
 * Fragment counterparts of the Activity helpers. They cover toasts shown through the host
 * activity, a login gate that opens LoginActivity, and Glide avatar loading with either a fixed or
 * a caller-given fallback image. Errors are mapped to toasts, built on toast.
 */
package cn.evrilor.qianqianjiayuan.extension

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.ImageView

import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.account.login.LoginActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.net.ConnectException

fun Fragment.toast(content: String?) {
    ToastHelper.ShowToast(content, activity)
}

/**
 * The Intent is built from the passed context but started by the fragment. Returning false after
 * launching login lets the caller abort.
 */
fun Fragment.isLoginOrOpen(context:Context): Boolean {
    if (AccountRepository.isLogin()) {
        return true
    }

    startActivity(Intent(context, LoginActivity::class.java))
    return false
}

fun Fragment.loadAvatar(imageView: ImageView, url: String) {
    Glide.with(imageView).load(url)
        .error(R.drawable.default_avatar)
        .placeholder(R.drawable.default_avatar)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView)
}

/**
 * Same as the other overload, except that defaultResId serves both as the placeholder while
 * loading and as the image on failure.
 */
fun Fragment.loadAvatar(imageView: ImageView, url: String, defaultResId: Int) {
    Glide.with(imageView).load(url)
        .error(defaultResId)
        .placeholder(defaultResId)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView)
}

fun Fragment.handleApiError(it: Throwable) {
    if (it is ConnectException) {
        toast("请检查网络是否正常")
    } else {
        toast(it.message)
    }
}
