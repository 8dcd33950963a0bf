/*
 * Click handler that previews the record's baby avatar image; the context of the row's csOne view
 * is cast to Activity, so the row must be hosted in an Activity.
 */
package cn.evrilor.qianqianjiayuan.ui.attendance

import android.app.Activity
import android.view.View

import cn.evrilor.data.rx.baby.Attendance
import cn.evrilor.libOss.photo.PhotoPickerHelper

import kotlinx.android.synthetic.main.item_attendance_live.view.*

internal class PhotoOneClickListener(private val holder: AttendanceGuardianAdapter.ViewHolder, private val item: Attendance) : View.OnClickListener {
    override fun onClick(v: View) {
        PhotoPickerHelper.preViewPhoto(holder.containerView.csOne.context as Activity, arrayListOf(item.baby?.avatarFull), 0)
    }
}
