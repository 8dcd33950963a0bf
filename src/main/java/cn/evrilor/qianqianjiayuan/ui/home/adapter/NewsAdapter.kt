/*
 * Binds a list of News into item_home_news rows, showing title, summary, a short time text and a
 * Glide-loaded image with a default drawable as placeholder and error fallback. A row click passes
 * the bound item and its position to listener. Since listener is lateinit, it must be assigned
 * before any row is clicked.
 */
package cn.evrilor.qianqianjiayuan.ui.home.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.news.News
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.TimeTools

import com.bumptech.glide.Glide

import java.util.Date

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_news.*

class NewsAdapter : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    // getItemCount and onBindViewHolder read this list directly, and nothing here notifies the
    // adapter when it is replaced or changed.
    var entities: ArrayList<News> = ArrayList()
    lateinit var listener: Listener

    interface Listener {
        fun onClick(item: News, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: News, position: Int) {
            tvTitle.text = item.title
            tvContent.text = item.summary
            // As on the detail screen, a null createTime falls back to 0.
            tvTime.text = TimeTools.getTimeStringAutoShort2(Date(item.createTime ?: 0), true)
            Glide.with(ivPhoto.context).load(item.imageFull).placeholder(R.drawable.default_image_2).error(R.drawable.default_image_2).into(ivPhoto)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position passed is the one captured when this row was last bound.
                    listener.onClick(item, position)
                }

            })
        }
    }

}
