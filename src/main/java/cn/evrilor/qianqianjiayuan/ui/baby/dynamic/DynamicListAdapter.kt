/*
 * Binds Dynamic entries into timeline rows inflated from item_home_live. Each row does the
 * following: hides the connector line above the first row and below the last, loads its picture
 * through CommonHelper, shows the baby's name with the content, stacks the date over the time,
 * colours a circle by position, and forwards taps to listener. The owning activity mutates
 * entities directly and calls notifyDataSetChanged itself.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.dynamic

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.evrilor.data.rx.baby.Dynamic
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper

import com.makeramen.roundedimageview.RoundedImageView

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.extensions.LayoutContainer

/**
 * 动态列表
 */
class DynamicListAdapter : RecyclerView.Adapter<DynamicListAdapter.ViewHolder>() {
    /**
     * Must be assigned before any row is tapped. Reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener
    var entities = ArrayList<Dynamic>()
    /**
     * Picked by position % 4. For example, position 5 gives index 1, circle_yellow1, so the
     * colours repeat every four rows.
     */
    val colors = arrayListOf(R.drawable.circle_yellow2, R.drawable.circle_yellow1, R.drawable.circle_popul, R.drawable.circle_red)
    /**
     * Both formatters use the device's default locale and time zone.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm")
    val simpleDateFormatDate = SimpleDateFormat("MM-dd")

    interface Listener {
        fun onClick(item: Dynamic, position: Int)
    }

    override fun onBindViewHolder(videHolder: ViewHolder, p1: Int) {
        val videoEntity = entities[p1]
        videHolder.setData(videoEntity, p1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_live, parent, false))
    }

    override fun getItemCount(): Int {
        return entities.size
    }


    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Dynamic, position: Int) {

            // The checks run in order, so with a single row position 0 wins: its top line is
            // hidden and its bottom line stays visible.
            if (position == 0) {
                containerView.findViewById<View>(R.id.lineTop).visibility = View.INVISIBLE
                containerView.findViewById<View>(R.id.lineBottom).visibility = View.VISIBLE
            } else if (position == itemCount - 1) {
                containerView.findViewById<View>(R.id.lineTop).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.lineBottom).visibility = View.INVISIBLE
            } else {
                containerView.findViewById<View>(R.id.lineTop).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.lineBottom).visibility = View.VISIBLE
            }


            CommonHelper.loadDynamicListImage(item,
                    containerView.findViewById<RoundedImageView>(R.id.ivPhoto), containerView.findViewById<ImageView>(R.id.ivVideoPlay))

            // The name and the content are joined with no separator between them.
            containerView.findViewById<TextView>(R.id.tvContent).text = StringBuilder()
                    .append(item?.baby?.name).append(item.content).toString()

            // createTime is taken as epoch milliseconds, and null becomes 0. The result is two
            // lines, for example "03-15\n14:30".
            containerView.findViewById<TextView>(R.id.tvTime).text = StringBuilder()
                    .append(
                            simpleDateFormatDate.format(Date(item.createTime ?: 0)))
                    .append("\n").append(
                            simpleDateFormat.format(Date(item.createTime ?: 0))
                    ).toString()


            containerView.findViewById<ImageView>(R.id.ivCircle).setImageResource(colors[position % 4])

            // The listener is replaced on each bind, so a tap reports the item and position from
            // the latest bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onClick(item, position)
                }
            })

        }
    }


}
