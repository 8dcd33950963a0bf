/*
 * Renders UserBaby rows from a mutable entities list that the owner fills and then notifies; the
 * adapter never changes the list itself. Each row shows its baby and forwards delete, edit and
 * whole-row taps, with the item and its position, to a single listener.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import android.support.v7.widget.RecyclerView

import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.qianqianjiayuan.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_my_baby_list.*

class MyBabyListAdapter : RecyclerView.Adapter<MyBabyListAdapter.ViewHolder>() {

    // The caller owns this list and must call notifyDataSetChanged after changing it, or the rows
    // will not match the data.
    var entities: ArrayList<UserBaby> = ArrayList()

    // Must be set before any row is tapped; only the click handlers read it, and they throw if it
    // is still unset.
    lateinit var listener: Listener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_baby_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(entities[position], position)

    }

    interface Listener {
        fun onDelete(item: UserBaby, position: Int)
        fun onEdit(item: UserBaby, position: Int)
        fun onClick(item: UserBaby, position: Int)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {


        /**
         * Handlers are reassigned on every bind, so a recycled view reports its current item; the
         * position is the value it had at bind time.
         */
        fun setData(item: UserBaby, position: Int) {
            myBabyView.showBaby(item.baby)
            btnDelete.setOnClickListener {
                listener.onDelete(item, position)
            }
            btnEdit.setOnClickListener {
                listener.onEdit(item, position)
            }
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }

}
