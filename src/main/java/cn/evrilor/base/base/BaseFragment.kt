package cn.evrilor.base.base

import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's fragments: keeps the fragment's subscriptions and disposes them with it, and
 * shows a cancellable progress dialog for a pending request, as BaseActivity does.
 */
open class BaseFragment : Fragment() {

    private val disposables = CompositeDisposable()
    private var progressDialog: AlertDialog? = null

    /**
     * Keeps d until the fragment is destroyed; null (a subscription that was not made) is ignored.
     */
    fun addDisposable(d: Disposable?) {
        if (d != null) {
            disposables.add(d)
        }
    }

    /**
     * Shows a progress dialog with message. Cancelling it (back key) disposes d. Nothing is shown
     * when d has already finished or the fragment is not attached.
     */
    fun showProgressDialog(d: Disposable?, message: String) {
        dismissProgressDialog()
        val context = context
        if (d != null && d.isDisposed || context == null) {
            return
        }
        progressDialog = createProgressDialog(context, d, message).apply { show() }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        dismissProgressDialog()
        disposables.clear()
        super.onDestroy()
    }
}
