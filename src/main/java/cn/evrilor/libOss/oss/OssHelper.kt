package cn.evrilor.libOss.oss

import android.app.Application
import android.webkit.MimeTypeMap

import cn.evrilor.data.DataInterface

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Uploads local files to the object store by HTTP PUT. The store's base address is the setting
 * "oss_base_url" (ending with "/"); a file goes to <base><objectKey>/<unique name>.<extension>,
 * and the uploads emit the objects' full URLs.
 */
// app is what callers hand in; the setting is read through DataInterface.
class OssHelper(@Suppress("UNUSED_PARAMETER") app: Application) {

    /**
     * Uploads the file at localPath under objectKey on Schedulers.io(); emits its URL, or an error
     * when the file is missing or the store does not answer 2xx.
     */
    fun uploadFileRx(localPath: String, objectKey: String): Single<String> =
            Single.fromCallable { upload(localPath, objectKey) }
                    .subscribeOn(Schedulers.io())

    /**
     * Uploads the files one after another, emitting their URLs in the same order; the first
     * failure fails the whole.
     */
    fun uploadFileRx(localPaths: ArrayList<String>, objectKey: String): Single<List<String>> =
            Single.fromCallable { localPaths.map { upload(it, objectKey) } }
                    .subscribeOn(Schedulers.io())

    private fun upload(localPath: String, objectKey: String): String {
        val file = File(localPath)
        if (!file.isFile) {
            throw FileNotFoundException(localPath)
        }
        val extension = file.name.substringAfterLast('.', "").toLowerCase()
        val name = UUID.randomUUID().toString().replace("-", "") +
                if (extension.isEmpty()) "" else ".$extension"
        val url = DataInterface.setting("oss_base_url") + objectKey + "/" + name
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"

        val request = Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse(type), file))
                .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("上传失败（${response.code()}）")
            }
        }
        return url
    }

    private companion object {
        val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }
}
