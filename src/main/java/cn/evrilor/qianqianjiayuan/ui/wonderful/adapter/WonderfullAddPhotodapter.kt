/*
 * Shows picked photo file paths as a grid of tiles, and adds a trailing add tile while there are
 * fewer than six photos. The same six-photo test decides the item count, which path gets bound and
 * how the holder draws the tile, so all three must change together. Taps go to Listener:
 * onAddPhoto for the add tile, and onClick or onDelete with the path and bound position for a
 * photo tile.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful.adapter

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import java.io.File

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_add_photo.view.*

class WonderfullAddPhotodapter :RecyclerView.Adapter<WonderfullAddPhotodapter.ViewHolder>(){

    interface Listener {
        fun onClick(item: String, position: Int)
        fun onAddPhoto()
        fun onDelete(item: String, position: Int)
    }

    lateinit var listener: Listener
    var entities: ArrayList<String> = ArrayList()

    /* 必须实现 */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_add_photo, parent, false)
        return ViewHolder(view)
    }

    // With 3 paths the count is 4 and position 3 is the add tile; with 6 or more paths, only the
    // paths are shown.
    override fun getItemCount(): Int {
        if (entities.size < 6) {
            return entities.size + 1
        }
        return entities.size
    }

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        if (entities.size < 6 && position == itemCount - 1) {
            // The add tile has no path, so an empty string is passed instead of reading entities
            // at an index equal to its size.
            videHolder.setData("", position)
        } else {
            videHolder.setData(entities.get(position), position)
        }
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: String, position: Int) {
            if (entities.size < 6 && position == itemCount - 1) {

                // Scale type and delete-button visibility are set in both branches because a
                // recycled holder may last have shown the other kind of tile.
                containerView.ivImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                containerView.ivImage.setImageResource(R.drawable.ic_photo_add)
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onAddPhoto()
                    }
                })
                containerView.ibtDelete.visibility=View.INVISIBLE
            } else {
                containerView.ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                // Paths are local files. Glide loads them as file URIs and shows a placeholder
                // while it decodes.
                Glide.with(containerView.ivImage).load(Uri.fromFile(File(item)))
                        .placeholder(R.drawable.default_image_2).into(containerView.ivImage)
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onClick(item, position)
                    }
                })
                containerView.ibtDelete.visibility=View.VISIBLE
                containerView.ibtDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onDelete(item, position)
                    }
                })
            }

        }
    }
}
