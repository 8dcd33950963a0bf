/*
 * Reads and writes go through the preferences file "data" opened from DataInterface.context, which
 * must be set first. getData returns null for a missing key and otherwise parses with the caller's
 * Type, so generic lists come back typed.
 */
package cn.evrilor.data

import android.content.Context
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Keeps values as JSON in the app's SharedPreferences; saving null removes the key.
 */
object SpHelper {

    private val gson = Gson()

    private fun preferences() = DataInterface.context.getSharedPreferences("data", Context.MODE_PRIVATE)

    @JvmStatic
    fun <T> getData(key: String, type: Type): T? {
        val json = preferences().getString(key, null) ?: return null
        return gson.fromJson<T>(json, type)
    }

    @JvmStatic
    fun saveData(key: String, value: Any?) {
        val editor = preferences().edit()
        if (value == null) editor.remove(key) else editor.putString(key, gson.toJson(value))
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getData already sees the value.
        editor.apply()
    }
}
