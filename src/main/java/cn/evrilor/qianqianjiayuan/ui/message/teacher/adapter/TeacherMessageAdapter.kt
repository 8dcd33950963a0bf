/*
 * Binds teacher messages to list rows. Each row shows the time, the title, and the content with an
 * orange bracketed timestamp in front of it. It also shows the sent and read counts and up to four
 * reader avatars, plus a "more" view when there are extra readers. Taps on the row or on its send
 * area go to the listener, which must be set before any tap.
 */
package cn.evrilor.qianqianjiayuan.ui.message.teacher.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.message.TeacherMessage
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_teacher_message.*

class TeacherMessageAdapter : RecyclerView.Adapter<TeacherMessageAdapter.ViewHolder>() {

    var entities: ArrayList<TeacherMessage> = ArrayList()

    // Because this is lateinit, tapping a row before the listener is assigned throws
    // UninitializedPropertyAccessException.
    lateinit var listener: Listener

    interface Listener {
        fun onClick(item: TeacherMessage, position: Int)
        fun viewMoreReadRecord(item: TeacherMessage, position: Int)
    }

    // The brackets are not pattern letters, so they are printed literally around the month-day and
    // hour-minute text. One instance is shared by every holder.
    @SuppressLint("SimpleDateFormat")
    val simpleDateFormat = SimpleDateFormat("[MM-dd HH:mm]")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_teacher_message, parent, false)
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

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: TeacherMessage, position: Int) {
            // A null createTime falls back to 0 and is formatted as the epoch start.
            tvTime.text = DateUtils.formatDataTime(item.createTime ?: 0)
            tvTitle.text = item.title
            // The flagged fromHtml overload exists only from API 24 (N). Older devices use the
            // single-argument form. The font tag colors only the timestamp, and item.text follows
            // it uncolored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.text = Html.fromHtml("<font color='#FF5F00'>${simpleDateFormat.format(item.createTime ?: 0L)}</font>${item.text}", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvContent.text = Html.fromHtml("<font color='#FF5F00'>${simpleDateFormat.format(item.createTime ?: 0L)}</font>${item.text}")
            }

            // Colors are set on every bind because holders are recycled between messages.
            tvTitle.setTextColor(Color.parseColor("#FF333333"))
            tvContent.setTextColor(Color.parseColor("#FF999999"))
            tvSendCount.text = "发送${item.messageTotal}"
            tvReceiveCount.text = "已读${item.alreadyRead}/"
            val readRecords = item.alreadyReadUser?.size ?: 0
            // The more indicator appears only for five or more readers: with 4 readers it is GONE,
            // and with 5 it is VISIBLE.
            if (readRecords > 4) {
                tvMore.visibility = View.VISIBLE
            } else {
                tvMore.visibility = View.GONE
            }
            // Show the avatars of at most the first four readers
            val avatars = listOf(ivAvatarOne, ivAvatarTwo, ivAvatarThree, ivAvatarFour)
            // Every slot is reset first so a recycled row keeps no avatars from its previous
            // message. INVISIBLE keeps the row's spacing unchanged.
            avatars.forEach {
                it.visibility = View.INVISIBLE
            }
            var index = 0
            // The index counts every reader, but only indexes 0 to 3 fill a slot. With 6 readers,
            // four avatars load and the other two are skipped.
            item.alreadyReadUser?.forEach { user ->
                if (index < 4) {
                    if (avatars.size > index) {
                        val imageView = avatars[index]
                        imageView.visibility = View.VISIBLE
                        Glide.with(imageView).
                                load(user.avatarFull).
                                placeholder(R.drawable.img_head_portrait_of_parents).
                                into(imageView)
                    }
                }
                index++
            }
            // Both click handlers are set again on each bind, so they use the item and position
            // from the latest bind.
            csSendArea.setOnClickListener {
                listener.viewMoreReadRecord(item, position)
            }
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }
}
