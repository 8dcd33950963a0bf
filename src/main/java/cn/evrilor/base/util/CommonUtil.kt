package cn.evrilor.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Small device helpers: the app's version name, hiding the soft keyboard and opening the dialer.
 */
object CommonUtil {

    /**
     * The versionName of the app's package, or "" when the package declares none.
     */
    fun getVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Hides the soft keyboard shown for the window that holds view.
     */
    fun hideSoftInput(context: Context?, view: View) {
        val imm = (context ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Opens the dialer with the number filled in; the user still confirms the call.
     */
    fun dial(context: Context, phone: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: "")))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.ShowToast("无法拨打电话", context)
        }
    }
}
