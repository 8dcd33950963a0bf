/*
 * Shows a list of Message entries as item_message rows in a RecyclerView. Each row shows the
 * formatted creation time, the title, and the HTML body, whose images MyImageGetter loads into the
 * content view. Read messages get muted colours and the others get an accent title. The caller
 * owns `entities`, changes it and calls the notify methods itself. The caller must also assign
 * `listener` before any row is clicked, because reading an unset lateinit property throws.
 */
package cn.evrilor.qianqianjiayuan.ui.message.adapter

import android.graphics.Color
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.message.Message
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.web.MyImageGetter

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_message.*

class MessageAdapter : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    lateinit var listener: Listener
    // The adapter reads this list directly for its count and its rows, and it never notifies
    // itself when the list changes.
    var entities = ArrayList<Message>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Message, position: Int) {
            // A missing creation time is formatted as the epoch value 0.
            tvTime.text = DateUtils.formatDataTime(item.createTime ?: 0L)
            tvTitle.text = item.title

            // From API 24 the flag-taking overload is used with compact mode; older devices fall
            // back to the two-argument form, with the same image getter and no tag handler.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                tvContent.text = Html.fromHtml(item.text, Html.FROM_HTML_MODE_COMPACT, MyImageGetter(tvContent.context!!, tvContent), null)
            }else{
                tvContent.text = Html.fromHtml(item.text, MyImageGetter(tvContent.context!!, tvContent), null)
            }

            // Only an explicit true counts as read, so a null status is styled like an unread
            // message.
            if (item.status == true) {
                tvTitle.setTextColor(Color.parseColor("#FF333333"))
                tvContent.setTextColor(Color.parseColor("#FF999999"))
            } else {
                tvTitle.setTextColor(Color.parseColor("#FFFF5E00"))
                tvContent.setTextColor(Color.parseColor("#FF333333"))
            }

            // The click handler is replaced on every bind, so a recycled view reports the item it
            // was last bound to.
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }

    interface Listener {
        fun onClick(item: Message, position: Int)
    }
}
