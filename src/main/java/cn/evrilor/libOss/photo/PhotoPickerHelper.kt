package cn.evrilor.libOss.photo

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.support.v4.app.Fragment
import android.webkit.MimeTypeMap
import android.widget.ImageView

import cn.evrilor.base.util.ToastHelper
import cn.evrilor.data.DataInterface

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Picks images or a video through the system's content picker, copies the picks into the app's
 * cache (images scaled down and re-encoded as JPEG) for upload, and previews a photo full screen.
 */
object PhotoPickerHelper {

    enum class Mode { SINGLE_IMG, MULTI_IMG, VIDEO }

    /**
     * A picked media file copied into the cache: its path.
     */
    class Media(private val path: String) {

        fun getPath(): String = path
    }

    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 80

    // maxCount of the last chooseMediaWithoutCrop: the picker itself cannot be limited.
    private var maxCount = Int.MAX_VALUE

    /**
     * Opens the picker for mode; the result comes to activity.onActivityResult with requestCode.
     * At most maxCount of the picked images are taken by getCompressImgForList.
     */
    fun chooseMediaWithoutCrop(activity: Activity, requestCode: Int, maxCount: Int, mode: Mode) {
        this.maxCount = maxCount
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (mode == Mode.VIDEO) "video/*" else "image/*")
        if (mode == Mode.MULTI_IMG && maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.ShowToast("没有可用的相册", activity)
        }
    }

    /**
     * The picked images of a picker result as local JPEG files, at most 1280 px on the long side;
     * a pick that does not decode as an image is copied as it is. Returns their paths.
     */
    fun getCompressImgForList(context: Context?, data: Intent): List<String> {
        val ctx = context ?: DataInterface.context
        return pickedUris(data).take(maxCount.coerceAtLeast(0)).map { compressImage(ctx, it).path }
    }

    /**
     * The picked media of a picker result (the video picker), each copied into the cache.
     */
    fun getResult(data: Intent?): List<Media> {
        if (data == null) {
            return emptyList()
        }
        val ctx = DataInterface.context
        return pickedUris(data).map {
            val file = copyToCache(ctx, it, extensionOf(ctx, it))
            Media(file.path)
        }
    }

    fun preViewPhoto(activity: Activity, urls: List<String?>, index: Int) {
        val imageView = ImageView(activity)
        imageView.setBackgroundColor(Color.BLACK)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(imageView)
        imageView.setOnClickListener { dialog.dismiss() }
        Glide.with(activity).load(urls.getOrNull(index)).into(imageView)
        dialog.show()
    }

    /**
     * As the Activity form, from the fragment's activity; nothing when it is not attached.
     */
    fun preViewPhoto(fragment: Fragment, urls: List<String?>, index: Int) {
        val activity = fragment.activity ?: return
        preViewPhoto(activity, urls, index)
    }

    private fun pickedUris(data: Intent): List<Uri> {
        val clip = data.clipData
        if (clip != null && clip.itemCount > 0) {
            return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        }
        return listOfNotNull(data.data)
    }

    private fun compressImage(context: Context, uri: Uri): File {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return copyToCache(context, uri, extensionOf(context, uri))
        }

        // Decode at the largest power-of-two reduction that stays above MAX_SIDE, then scale.
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return copyToCache(context, uri, extensionOf(context, uri))
        val scale = MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, Math.round(decoded.width * scale), Math.round(decoded.height * scale), true)
        } else {
            decoded
        }

        val file = newCacheFile(context, "jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        if (bitmap !== decoded) {
            bitmap.recycle()
        }
        decoded.recycle()
        return file
    }

    private fun copyToCache(context: Context, uri: Uri, extension: String): File {
        val file = newCacheFile(context, extension)
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("cannot read $uri")
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    // The extension for the Uri's MIME type, else the one of its last path segment.
    private fun extensionOf(context: Context, uri: Uri): String {
        val type = context.contentResolver.getType(uri)
        val fromType = if (type == null) null else MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        return fromType ?: (uri.lastPathSegment ?: "").substringAfterLast('.', "")
    }

    private fun newCacheFile(context: Context, extension: String): File {
        val dir = File(context.cacheDir, "picked")
        dir.mkdirs()
        val name = UUID.randomUUID().toString().replace("-", "")
        return File(dir, if (extension.isEmpty()) name else "$name.$extension")
    }
}
