/*
 * Binds teacher records to rows showing name, gender icon and avatar, and reports row taps and the
 * call and chat buttons through a Listener. The owner replaces entities wholesale and calls
 * notifyDataSetChanged, so every row is rebound against the new list. listener is lateinit and is
 * only read inside click handlers, so it must be set before the first tap.
 */
package cn.evrilor.qianqianjiayuan.ui.teacher

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.teacher.Teacher
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_teacher_list.*

class TeacherListAdapter : RecyclerView.Adapter<TeacherListAdapter.ViewHolder>() {

    interface Listener {
        fun onCall(item: Teacher, position: Int)
        fun onChat(item: Teacher, position: Int)
        fun onClick(item: Teacher, position: Int)
    }

    // Read by index on each bind; an empty list shows no rows.
    var entities: ArrayList<Teacher> = ArrayList()
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherListAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_teacher_list, parent, false))
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: TeacherListAdapter.ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        fun setData(item: Teacher, position: Int) {
            tvName.text = item.nickName
            // 1 shows the boy icon and 2 the girl icon; any other value sets a transparent color
            // so a reused row drops its earlier icon.
            when (item.gender) {
                1 -> {
                    ivSex.setImageResource(R.drawable.ic_boy)
                }
                2 -> {
                    ivSex.setImageResource(R.drawable.ic_girl)
                }
                else -> {
                    ivSex.setImageResource(R.color.transparent)
                }
            }
            // Handlers are reset on each bind, so a recycled row reports its current item and
            // bound position.
            ibtCall.setOnClickListener { listener.onCall(item, position) }
            ibtChat.setOnClickListener { listener.onChat(item, position) }
            itemView.setOnClickListener { listener.onClick(item, position) }
            // Glide loads only a non-empty URL, and the teacher placeholder shows until the image
            // loads. Without one, a reused row drops the earlier load and shows the default avatar.
            if (!item.avatarFull.isNullOrEmpty()) {
                Glide.with(ivAvatar).load(item.avatarFull).placeholder(R.drawable.img_head_portrait_of_teacher).into(ivAvatar)
            } else {
                Glide.with(ivAvatar).clear(ivAvatar)
                ivAvatar.setImageResource(R.drawable.default_avatar)
            }
        }
    }
}
