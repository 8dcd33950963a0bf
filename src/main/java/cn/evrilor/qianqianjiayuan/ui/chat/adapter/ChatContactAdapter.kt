/*
 * Binds a list of NIM recent-contact records into rows that show a name and an unread badge. Taps
 * and long presses go to one listener, which receives the record and its row index. setEntities
 * replaces the list's content but does not notify the RecyclerView, so the caller must call a
 * notify method after it.
 */
package cn.evrilor.qianqianjiayuan.ui.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.qianqianjiayuan.R
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chat_contact.*

/**
 * The chat tab's recent sessions: the contact, group chats marked, and the unread count.
 */
class ChatContactAdapter : RecyclerView.Adapter<ChatContactAdapter.ViewHolder>() {

    val entities = ArrayList<RecentContact>()
    private var listener: Listener? = null

    // Copies the elements into entities, so later changes to the caller's list are not seen here.
    fun setEntities(list: ArrayList<RecentContact>) {
        entities.clear()
        entities.addAll(list)
    }

    fun setListener(l: Listener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_contact, parent, false))

    override fun getItemCount() = entities.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: RecentContact, position: Int) {
            // Team sessions show the prefix 群聊 before the contact id; other sessions show the id
            // alone.
            tvName.text = if (item.sessionType == SessionTypeEnum.Team) "群聊 ${item.contactId}" else item.contactId
            tvUnread.text = item.unreadCount.toString()
            tvUnread.visibility = if (item.unreadCount > 0) View.VISIBLE else View.GONE
            // The listener receives the position captured at this bind.
            itemView.setOnClickListener { listener?.onClick(item, position) }
            // Returning true consumes the long press, so no click follows it.
            itemView.setOnLongClickListener { listener?.onLongClick(item, position); true }
        }
    }

    interface Listener {
        fun onClick(item: RecentContact, position: Int)
        fun onLongClick(item: RecentContact, position: Int)
    }
}
