/*
 * Renders a teacher's attendance rows from entities, one row per child: avatar, name, gate-status
 * colour and body temperature. Callers replace entities and call notifyDataSetChanged themselves.
 * Each row click goes to listener, which must be assigned before any row is tapped.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_attendance_teacher.*

class AttendanceTeacherAdapter : RecyclerView.Adapter<AttendanceTeacherAdapter.ViewHolder>() {

    // Mutated directly by the fragment; the adapter never copies or sorts it.
    var entities = arrayListOf<Attendance>()
    // lateinit, so a click before assignment throws UninitializedPropertyAccessException.
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance_teacher, parent, false))
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Attendance, position: Int) {
            Glide.with(ivAvatar)
                    .load(item.baby?.avatarFull)
                    .placeholder(R.drawable.default_avatar)
                    .into(ivAvatar)
            tvName.text = item.baby?.name ?: ""

            // The car views are always hidden in the teacher rows.
            tvCar.visibility = View.GONE
            ivCarTips.visibility = View.GONE

            // Compared with true, so a null status shows red just like false.
            if (item.schoolGateStatus == true) {
                ivSchoolGate.setImageResource(R.color.green)
            } else {
                ivSchoolGate.setImageResource(R.color.red)
            }

            // For example "36.5" shows as "36.5℃"; null or empty clears the text so a recycled row
            // keeps no old value.
            if (!TextUtils.isEmpty(item.bodyTemp)) {
                tvTemp.text = "${item.bodyTemp}℃"
            } else {
                tvTemp.text = ""
            }

            // The click handler is replaced on every bind, so it always passes the item and
            // position bound last.
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }

    }

    interface Listener {
        fun onClick(item: Attendance, position: Int)
    }

}
