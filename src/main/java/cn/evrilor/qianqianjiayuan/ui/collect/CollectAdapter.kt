/*
 * Shows a list of UserCollect records in a RecyclerView, one item_home_news row each with the
 * collected news title, summary, time and image. getItemCount and onBindViewHolder read the
 * entities list, which callers edit and then notify the adapter about. Each bound row passes click
 * and long click, with its item and bind-time position, to listener.
 */
package cn.evrilor.qianqianjiayuan.ui.collect

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.data.rx.news.UserCollect
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.TimeTools
import com.bumptech.glide.Glide
import java.util.Date
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_news.*

class CollectAdapter: RecyclerView.Adapter<CollectAdapter.ViewHolder>() {

    // Must be assigned before any row is tapped, because the row handlers read it with no check
    // and an unset lateinit throws.
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_home_news, parent, false)
        return ViewHolder(view)    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        videHolder.setData(entities[position], position)
    }

    // Changes made here show on screen only after one of the adapter's notify calls.
    var entities = arrayListOf<UserCollect>()

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: UserCollect, position: Int) {
            val news = item.news
            tvTitle.text = news?.title
            tvContent.text = news?.summary
            // createTime is forced non-null, so a record without it throws while binding. Date
            // reads the value as epoch milliseconds.
            tvTime.text = TimeTools.getTimeStringAutoShort2(Date(item.createTime!!), true)
            Glide.with(ivPhoto.context)
                    .load(news?.imageFull)
                    .placeholder(R.drawable.default_image_2)
                    .error(R.drawable.default_image_2)
                    .into(ivPhoto)

            // The handlers are set again on every bind, so a recycled view reports the item it now
            // shows. The position they pass stays as it was at bind time until the row is bound
            // again.
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    listener.onClick(item, position)
                }
            })
            itemView.setOnLongClickListener(object: View.OnLongClickListener{
                override fun onLongClick(p0: View?): Boolean {
                    listener.onLongClick(item, position)
                    // Returning true consumes the long press, so no click fires after it.
                    return true
                }

            })
        }

    }

    interface Listener {
        fun onClick(item: UserCollect, position: Int)
        fun onLongClick(item: UserCollect, position: Int)
    }

}
