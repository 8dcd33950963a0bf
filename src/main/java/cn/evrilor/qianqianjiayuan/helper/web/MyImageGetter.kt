/*
 * Supplies Html.fromHtml with a placeholder drawable for each img tag, fills it in when Glide
 * delivers the bitmap, and then re-sets the TextView's text so the view lays out again at the
 * picture's size.
 */
package cn.evrilor.qianqianjiayuan.helper.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the <img> pictures of HTML text with Glide; each shows in the TextView once loaded.
 */
class MyImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        // This holder is returned empty at once, so the span keeps this same object; level 1
        // receives the bitmap later.
        val holder = LevelListDrawable()
        Glide.with(context).asBitmap().load(source).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                holder.addLevel(1, 1, BitmapDrawable(context.resources, resource))
                holder.setBounds(0, 0, resource.width, resource.height)
                holder.level = 1
                // Assigning the text to itself makes the TextView measure and draw its spans
                // again.
                textView.text = textView.text
            }
        })
        return holder
    }
}
