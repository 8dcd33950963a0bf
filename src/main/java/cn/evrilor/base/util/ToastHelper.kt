package cn.evrilor.base.util

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

/**
 * Shows short toasts. A null context (e.g. a detached fragment's activity) or an empty message
 * shows nothing.
 */
object ToastHelper {

    @Suppress("FunctionName")
    fun ShowToast(message: String?, context: Context?) {
        if (context == null || TextUtils.isEmpty(message)) {
            return
        }
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
