package cn.evrilor.base.util

import com.google.gson.Gson

/**
 * JSON conversion with one shared Gson, used to pass beans between screens as Intent extras.
 */
object GsonUtil {

    private val gson = Gson()

    fun objectToJson(obj: Any?): String = gson.toJson(obj)

    /**
     * Null for a null or empty json.
     */
    fun <T> jsonToBean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
