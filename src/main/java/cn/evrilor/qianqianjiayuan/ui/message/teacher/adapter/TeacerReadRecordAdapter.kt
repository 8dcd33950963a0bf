/*
 * Binds a list of users to rows that show each user's nickname and avatar. Rows are inflated once
 * per view holder and refilled by position from the entities list.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.account.User
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_teacher_message_read_record.*

class TeacerReadRecordAdapter : RecyclerView.Adapter<TeacerReadRecordAdapter.ViewHolder>() {

    // The adapter reads this list by position, and the item count is its size. Nothing here calls
    // a notify method, so whoever replaces or changes the list must notify the adapter.
    var entities: ArrayList<User> = ArrayList()

    lateinit var listener: Listener

    interface Listener {
        fun onClick(item: User, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_teacher_message_read_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        entities[position].let {
            holder.setData(it, position)
        }
    }

    // Implementing LayoutContainer lets the synthetic references such as tvName and ivAvatar be
    // looked up on containerView.
    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: User, position: Int) {
            tvName.text = item.nickName
            // Glide shows the placeholder until the image loads. Loading into the same ImageView
            // again replaces the earlier request, so a recycled row does not end up with the
            // previous user's picture.
            Glide.with(ivAvatar).load(item.avatarFull).
                    placeholder(R.drawable.img_head_portrait_of_parents).into(ivAvatar)
        }
    }
}
