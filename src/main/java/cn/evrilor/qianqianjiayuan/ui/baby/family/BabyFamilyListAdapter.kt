/*
 * Binds a list of User entries into rows that show the family member, with a delete button visible
 * only for entries marked isSubordinate. Row and button clicks are forwarded, with the item and
 * its bind-time position, to a Listener that the owner must assign before any row is clicked. The
 * owner also replaces the contents of entities and calls notifyDataSetChanged itself.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.family

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.data.rx.account.User
import cn.evrilor.qianqianjiayuan.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_baby_family_list.*

class BabyFamilyListAdapter : RecyclerView.Adapter<BabyFamilyListAdapter.ViewHolder>() {
    lateinit var listener: Listener

    var entities: ArrayList<User> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_family_list, parent, false))

    override fun getItemCount(): Int = entities.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = entities[position]
        holder.setData(item, position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: User,position: Int){
            myBabyView.showFamily(item)
            // A null flag counts as false, so such rows cannot be deleted from here.
            if (item.isSubordinate ?: false) {//可删除的
                btnDelete.visibility = View.VISIBLE
            }else{
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                btnDelete.visibility = View.INVISIBLE
            }

            btnDelete.setOnClickListener({ listener.onDelete(item,position) })
            itemView.setOnClickListener({ listener.onClick(item,position) })
        }

    }

    interface Listener {
        fun onDelete(item: User, position: Int)
        fun onClick(item: User, position: Int)
    }

}
