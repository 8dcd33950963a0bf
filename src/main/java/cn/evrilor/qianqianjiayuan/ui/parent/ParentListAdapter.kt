/*
 * Binds a list of User entries to rows inflated from item_teacher_list. Each row shows an avatar,
 * a nickname and a gender icon. Taps on the call button, chat button and row are forwarded to a
 * Listener. The owner replaces entities and notifies, and each bind reads one entry by index.
 */
package cn.evrilor.qianqianjiayuan.ui.parent

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.data.rx.account.User
import cn.evrilor.qianqianjiayuan.R
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_teacher_list.*

class ParentListAdapter : RecyclerView.Adapter<ParentListAdapter.ViewHolder>() {
    // The owner replaces this list as a whole and must call notifyDataSetChanged afterwards.
    var entities: ArrayList<User> = ArrayList()
    // The listener is read only inside click handlers. Tapping before it is set throws
    // UninitializedPropertyAccessException.
    lateinit var listener: Listener

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ParentListAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_teacher_list, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(videHolder: ParentListAdapter.ViewHolder, i: Int) {
        val entity = entities[i]
        videHolder.setData(entity, i)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: User, position: Int) {
            // The parent placeholder image shows until the avatar loads or if it fails.
            Glide.with(ivAvatar).load(item.avatarFull).placeholder(R.drawable.img_head_portrait_of_parents).into(ivAvatar)
            tvName.text = item.nickName

            // A gender of 1 shows the boy icon and 2 shows the girl icon. Any other value sets a
            // transparent resource, which clears the icon left over from a recycled row.
            when (item.gender) {
                1 -> ivSex.setImageResource(R.drawable.ic_boy)
                2 -> ivSex.setImageResource(R.drawable.ic_girl)
                else -> ivSex.setImageResource(R.color.transparent)
            }

            // The click handlers are reset on every bind, each capturing this bind's item and
            // index.
            ibtCall.setOnClickListener {
                listener.onCall(item, position)
            }

            ibtChat.setOnClickListener {
                listener.onChat(item, position)
            }

            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }

    interface Listener {
        fun onClick(item: User, position: Int)
        fun onCall(item: User, position: Int)
        fun onChat(item: User, position: Int)
    }
}
