package cn.evrilor.data

import android.content.Context
import android.content.pm.PackageManager

/**
 * What the data layer needs from the app: its context (set by the Application at start) and
 * the settings of the manifest's meta-data, each of which a system property of the same name
 * overrides.
 */
object DataInterface {

    lateinit var context: Context

    fun setting(name: String): String = System.getProperty(name)
            ?: context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData.getString(name)!!
}
