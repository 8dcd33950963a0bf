package cn.evrilor.base.base

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.TextView

import cn.evrilor.base.util.ToastHelper
import cn.evrilor.qianqianjiayuan.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's activities: keeps the screen's subscriptions and disposes them with the
 * screen, shows a cancellable progress dialog for a pending request, and shows toasts.
 */
open class BaseActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    private var progressDialog: AlertDialog? = null

    /**
     * Keeps d until the activity is destroyed; null (a subscription that was not made) is ignored.
     */
    fun addDisposable(d: Disposable?) {
        if (d != null) {
            disposables.add(d)
        }
    }

    /**
     * Shows a progress dialog with message. Cancelling it (back key) disposes d, i.e. drops the
     * pending request. Nothing is shown when d has already finished.
     */
    fun showProgressDialog(d: Disposable? = null, message: String = "加载中...") {
        dismissProgressDialog()
        if (d != null && d.isDisposed || isFinishing) {
            return
        }
        progressDialog = createProgressDialog(this, d, message).apply { show() }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun toast(context: Context, message: String?) {
        ToastHelper.ShowToast(message, context)
    }

    fun toast(message: String?) {
        ToastHelper.ShowToast(message, this)
    }

    override fun onDestroy() {
        dismissProgressDialog()
        disposables.clear()
        super.onDestroy()
    }
}

/**
 * The progress dialog of BaseActivity and BaseFragment: not cancelled by a touch outside, but by
 * the back key, which disposes d.
 */
internal fun createProgressDialog(context: Context, d: Disposable?, message: String): AlertDialog {
    val view = LayoutInflater.from(context).inflate(R.layout.base_progress_dialog, null)
    view.findViewById<TextView>(R.id.base_progress_message).text = message
    val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(true)
            .setOnCancelListener { d?.dispose() }
            .create()
    dialog.setCanceledOnTouchOutside(false)
    return dialog
}
