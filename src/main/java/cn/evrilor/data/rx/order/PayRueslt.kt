/*
 * Payment response fields that Gson fills from JSON.
 */
package cn.evrilor.data.rx.order

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys code_url and package map to codeUrl and packageX, because package is a Kotlin
 * keyword.
 */
data class PayRueslt(
    val appid: String?,
    @SerializedName("code_url")
    val codeUrl: String?,
    val noncestr: String?,
    @SerializedName("package")
    val packageX: String?,
    val partnerid: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?,
    val orderStr: String?
)
