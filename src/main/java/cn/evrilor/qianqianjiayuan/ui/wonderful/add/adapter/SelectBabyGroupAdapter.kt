/*
 * Lists teacher classes for selection, and each row is drawn from the TeacherClass entry at the
 * same position. setData shows the check view and a white background when isSelect is true.
 * Otherwise it hides the check and makes the background transparent. A click only reports the item
 * and its position to listener, which must be assigned before any row is clicked.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful.add.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.qianqianjiayuan.R

import kotlinx.android.extensions.LayoutContainer

class SelectBabyGroupAdapter : RecyclerView.Adapter<SelectBabyGroupAdapter.ViewHolder>() {

    var entities = arrayListOf<TeacherClass>()
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_baby_group, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        videHolder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun setData(item: TeacherClass, position: Int) {



            // A null isSelect is drawn the same as not selected.
            if (item.isSelect ?: false) {
                itemView.setBackgroundResource(R.color.white)
                val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                ivSelect.visibility = View.VISIBLE
            } else {
                val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                ivSelect.visibility = View.INVISIBLE
                itemView.setBackgroundResource(R.color.transparent)
            }

            val tvTitle = containerView.findViewById<TextView>(R.id.tvTitle)
            // Falls back to an empty title when kindergartenClassNo or its name is null.
            tvTitle.setText(item.kindergartenClassNo?.name ?: "")
            // Nothing here changes isSelect or rebinds the row. A click therefore only shows on
            // screen after the listener's owner updates the entity and notifies the adapter.
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }

    interface Listener {
        fun onClick(item: TeacherClass, position: Int)
    }
}
