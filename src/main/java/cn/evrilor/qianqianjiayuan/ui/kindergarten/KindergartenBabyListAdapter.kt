/*
 * Binds a list of Baby entries to rows of item_kindergarten_baby_list. Each row is shown through
 * myBabyView, and a tap on a row is reported to listener with the item and its position.
 */
package cn.evrilor.qianqianjiayuan.ui.kindergarten

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.qianqianjiayuan.R

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_kindergarten_baby_list.*

class KindergartenBabyListAdapter : RecyclerView.Adapter<KindergartenBabyListAdapter.ViewHolder>() {


    interface Listener {
        fun onClick(item: Baby, position: Int)
    }

    // The owner replaces this list wholesale. getItemCount and onBindViewHolder read it directly,
    // so the owner must call a notify method after each change.
    var entities = ArrayList<Baby>()
    // This is read only when a row is tapped. It must be assigned before the first tap, or an
    // UninitializedPropertyAccessException is thrown.
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KindergartenBabyListAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kindergarten_baby_list, parent, false))
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(videHolder: KindergartenBabyListAdapter.ViewHolder, position: Int) {
        videHolder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Baby, position: Int) {
            myBabyView.showBaby(item)
            // The handler captures the position at bind time, and a later bind of the same holder
            // replaces it.
            itemView.setOnClickListener { listener.onClick(item, position) }
        }
    }
}
