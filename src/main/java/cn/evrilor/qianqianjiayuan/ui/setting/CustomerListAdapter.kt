/*
 * Adapts a list of Customer records to RecyclerView rows, each showing a name, a phone number and
 * a call button. The owning activity assigns a new entities list and triggers a refresh.
 * getItemCount and onBindViewHolder both read that list by position.
 */
package cn.evrilor.qianqianjiayuan.ui.setting

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import cn.evrilor.base.util.CommonUtil
import cn.evrilor.data.rx.home.Customer
import cn.evrilor.data.rx.message.Message
import cn.evrilor.qianqianjiayuan.R

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class CustomerListAdapter : RecyclerView.Adapter<CustomerListAdapter.ViewHolder>() {
    lateinit var listener: Listener

    /**
     * Callers replace this list rather than mutate it, then notify the adapter so that the count
     * and the bound rows stay in step.
     */
    var entities: ArrayList<Customer> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = inflater.inflate(R.layout.item_customer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = entities.size

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        val item = entities[position]
        videHolder.setData(item, position)
    }


    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Customer, position: Int) {
            // A null name is shown as an empty string.
            containerView.findViewById<TextView>(R.id.tvName).text = item.name ?: ""
            containerView.findViewById<TextView>(R.id.tvPhone).text = item.mobile
            // The click handler is set on every bind, so a recycled row dials the number of the
            // customer it currently shows.
            containerView.findViewById<ImageButton>(R.id.ibtCall).setOnClickListener {
                CommonUtil.dial(it.context, item.mobile)
            }
        }

    }


    interface Listener {
        fun onClick(item: Message, position: Int)
    }
}
