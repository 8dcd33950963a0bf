/*
 * Lists babies for selection in a RecyclerView, optionally with a leading header row that selects
 * or clears every baby at once. onBindViewHolder maps each adapter position to entities, shifting
 * by one when isHasAllSelectMode is on, and ViewHolder.setData draws the row from each Baby's
 * isSelect flag. A baby row click is passed to listener. The header instead sets isSelect on every
 * baby itself and redraws the whole list.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful.add.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.qianqianjiayuan.R

import kotlinx.android.extensions.LayoutContainer

class SelectBabyChildAdapter : RecyclerView.Adapter<SelectBabyChildAdapter.ViewHolder>() {

    /**
     * When true, position 0 is the header row and baby rows start at position 1.
     */
    var isHasAllSelectMode = false

    var entities = arrayListOf<Baby>()
    /**
     * Must be assigned before any baby row is clicked, because the click handlers read it.
     */
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_baby_child, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With the header mode on, an empty list shows nothing rather than a lone header, while
        // three babies give a count of four.
        return if (isHasAllSelectMode) if (entities.isEmpty()) 0 else entities.size + 1 else entities.size
    }

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        if (isHasAllSelectMode) {
            if (position == 0) {
                videHolder.setData(null, position)
            } else {
                // Subtracts one to skip the header, so position 1 binds entities[0].
                videHolder.setData(entities[position - 1], position)
            }
        } else {
            videHolder.setData(entities[position], position)
        }
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Baby?, position: Int) {

            if (position == 0 && isHasAllSelectMode) {

                //全选显示
                val tvTitle = containerView.findViewById<TextView>(R.id.tvTitle)
                tvTitle.setText("全班宝宝")
                // Starts true and turns false at any baby whose isSelect is null or false, so the
                // header shows as selected only when every baby is marked.
                var hasSelect = true
                for (baby in entities) {
                    if (baby.isSelect == null || baby.isSelect == false) {
                        hasSelect = false
                    }
                }
                if (hasSelect) {
                    itemView.setBackgroundResource(R.color.white)
                    val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                    ivSelect.visibility = View.VISIBLE
                } else {
                    val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                    ivSelect.visibility = View.INVISIBLE
                    itemView.setBackgroundResource(R.color.transparent)
                }
                // Stores the state drawn at bind time, so the click handler knows whether to clear
                // or set every flag.
                itemView.tag = hasSelect
                itemView.setOnClickListener {
                    if (itemView.tag as Boolean) {
                        for (baby in entities) {
                            baby.isSelect = false
                        }
                    } else {
                        for (baby in entities) {
                            baby.isSelect = true
                        }
                    }
                    // Every baby's flag may have changed, so all rows are rebound, and that also
                    // redraws the header.
                    notifyDataSetChanged()
                }

            } else {

                if (item?.isSelect ?: false) {
                    itemView.setBackgroundResource(R.color.white)
                    val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                    ivSelect.visibility = View.VISIBLE
                } else {
                    val ivSelect = containerView.findViewById<View>(R.id.ivSelect)
                    ivSelect.visibility = View.INVISIBLE
                    itemView.setBackgroundResource(R.color.transparent)
                }
                val tvTitle = containerView.findViewById<TextView>(R.id.tvTitle)
                tvTitle.setText(item?.name ?: "")

                if (isHasAllSelectMode) {
                    itemView.setOnClickListener {
                        // The position passed on includes the header offset, so in this mode the
                        // baby is at entities[position - 1].
                        listener.onClick(item!!, position)
                        if (item?.isSelect ?: false) {
                            // Rebinds the header so its all-selected mark is worked out again once
                            // the listener has run.
                            notifyItemChanged(0)
                        } else {
                            notifyItemChanged(0)
                        }
                    }

                } else {
                    itemView.setOnClickListener {
                        listener.onClick(item!!, position)
                    }
                }


            }
        }
    }

    interface Listener {
        fun onClick(item: Baby, position: Int)
    }
}
