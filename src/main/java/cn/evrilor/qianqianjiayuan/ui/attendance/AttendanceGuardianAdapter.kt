/*
 * Binds attendance records to timeline rows. The adapter sizes itself from entities and hands each
 * record and its position to ViewHolder.setData. Each bind hides the first card and shows the
 * second only for a school-gate check-in, with its photo, text and time. Tapping that card opens a
 * photo preview, and the body temperature is written to both cards.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.libOss.photo.PhotoPickerHelper

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_attendance_live.*

class AttendanceGuardianAdapter : RecyclerView.Adapter<AttendanceGuardianAdapter.ViewHolder>() {
    var entities: ArrayList<Attendance> = arrayListOf()
    lateinit var listener: Listener
    val simpleDateFormat = SimpleDateFormat("HH:mm")
    val simpleDateFormatDate = SimpleDateFormat("MM-dd")

    interface Listener {
        fun onClick(item: Attendance, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance_live, parent, false))
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)
    }


    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: Attendance, position: Int) {
            csOne.visibility = View.GONE
            // A null schoolGateStatus counts as false, so the gate card is hidden.
            if (item.schoolGateStatus ?: false) {
                // The first and last rows hide their connector lines so the timeline does not run
                // past its ends; with three items, row 0 hides the top line and row 2 hides the
                // bottom one.
                if (position == 0) {
                    lineTopTwo.visibility = View.INVISIBLE
                } else {
                    lineTopTwo.visibility = View.VISIBLE
                }
                if (position == itemCount - 1) {
                    lineBottomTwo.visibility = View.INVISIBLE
                } else {
                    lineBottomTwo.visibility = View.VISIBLE
                }
                csTwo.visibility = View.VISIBLE
                Glide.with(ivPhotoTwo).load(item.schoolGateImageFull).placeholder(R.drawable.default_image_2).into(ivPhotoTwo)
                tvContentTwo.text = (item.baby?.name ?: "") + "小朋友到校门打卡"
                // A null time falls back to epoch 0; the text is two lines, month-day then
                // hour:minute, in the device's default time zone.
                tvTimeTwo.text = simpleDateFormatDate.format(Date(item.schoolGateTime ?: 0)) + "\n" + simpleDateFormat.format(Date(item.schoolGateTime ?: 0))
                // Set on every bind so a recycled row previews the current record's image.
                csTwo.setOnClickListener {
                    PhotoPickerHelper.preViewPhoto(csTwo.context as Activity, arrayListOf(item.schoolGateImageFull), 0)
                }
            } else {
                csTwo.visibility = View.GONE
            }
            // Both views are cleared when the value is null or empty, because a recycled row would
            // otherwise keep an earlier reading.
            if (!TextUtils.isEmpty(item.bodyTemp)) {
                tvTemp.text = item.bodyTemp + "℃"
                tvTempTwo.text = item.bodyTemp + "℃"
            } else {
                tvTemp.text = ""
                tvTempTwo.text = ""
            }

        }
    }
}
