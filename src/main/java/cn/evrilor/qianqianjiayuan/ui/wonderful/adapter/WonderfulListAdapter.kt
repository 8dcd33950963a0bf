/*
 * Shows a list of Wonderful entries. Each row inflates item_powerful_list, hands its item to the
 * WonderfulItemView inside it, and reports a tap on the row to the Listener with the row's bound
 * position.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.baby.Wonderful
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.view.WonderfulItemView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_powerful_list.view.*

class WonderfulListAdapter : RecyclerView.Adapter<WonderfulListAdapter.ViewHolder>() {

    interface Listener {
        fun onClick(item: Wonderful, position: Int)
    }

    // Must be set before any row is tapped: the click handler reads it only when the tap happens,
    // and an unset value throws UninitializedPropertyAccessException.
    lateinit var listener: Listener
    // Replacing this list does not refresh the view by itself; the owner calls a notify method
    // afterwards.
    var entities: ArrayList<Wonderful> = ArrayList()

    /* 必须实现 */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WonderfulListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_powerful_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(videHolder: WonderfulListAdapter.ViewHolder, position: Int) {
        videHolder.setData(entities.get(position), position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: Wonderful, position: Int) {
            // 每条的item
            (containerView.wonderfulView as WonderfulItemView).showData(item)
            // Each bind installs a new listener, so a recycled row reports the item it now shows,
            // not the one it showed before.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onClick(item, position)
                }
            })
        }
    }
}
