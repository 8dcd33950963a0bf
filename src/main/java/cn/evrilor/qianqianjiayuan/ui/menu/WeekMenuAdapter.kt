/*
 * Renders one card per day of the week's menu, each holding a vertical stack of dish rows built by
 * hand. onBindViewHolder passes the Menu at a position to ViewHolder.setData. setData chooses the
 * day image, toggles the empty text and rebuilds llContent from menuDetailsList through
 * getItemDetailView. The container is cleared and its rows are inflated again on every bind, so a
 * recycled card never keeps rows from another day. Card taps go to listener, which the activity
 * assigns right after creating the list.
 */
package cn.evrilor.qianqianjiayuan.ui.menu

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.evrilor.data.rx.kindergarten.Menu
import cn.evrilor.data.rx.kindergarten.MenuDetails
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer

class WeekMenuAdapter : RecyclerView.Adapter<WeekMenuAdapter.ViewHolder>() {
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException, which a card tap would trigger.
     */
    lateinit var listener: Listener
    /**
     * The activity replaces the contents of this list and then calls notifyDataSetChanged itself,
     * and the adapter only reads it.
     */
    var entities: ArrayList<Menu> = arrayListOf()

    /**
     * Four dot drawables, cycled over a day's rows by row index.
     */
    val colors: ArrayList<Int> = arrayListOf(R.drawable.circle_yellow2,
            R.drawable.circle_yellow1,
            R.drawable.circle_popul,
            R.drawable.circle_red)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_menu_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = entities.size

    override fun onBindViewHolder(videHolder: ViewHolder, position: Int) {
        videHolder.setData(entities[position], position)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun setData(item: Menu, position: Int) {
            // Week labels are compared as exact strings. A label that matches none leaves ivDay
            // with whatever image the recycled view last had.
            when (item.week) {
                "周一" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_monday)
                "周三" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_wednesday)
                "周二" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_tuesday)
                "周五" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_friday)
                "周六" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_saturday)
                "周四" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_thursday)
                "周日" -> containerView.findViewById<ImageView>(R.id.ivDay).setImageResource(R.drawable.img_this_week_the_menu_sunday)
            }


            // A null list and an empty list are treated alike: the empty text shows and the
            // content area is hidden and emptied.
            if (item.menuDetailsList == null || item.menuDetailsList!!.size == 0) {
                containerView.findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
                containerView.findViewById<LinearLayout>(R.id.llContent).removeAllViews()
            } else {
                containerView.findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                containerView.findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
                // Removing old rows first stops a rebound holder from stacking the new rows under
                // the previous ones.
                containerView.findViewById<LinearLayout>(R.id.llContent).removeAllViews()
                item.menuDetailsList?.forEach {

                }

                // the last detail row hides its separator line
                item.menuDetailsList?.forEachIndexed { index, it ->
                    containerView.findViewById<LinearLayout>(R.id.llContent).addView(getItemDetailView(containerView.findViewById<LinearLayout>(R.id.llContent), it, index == (item.menuDetailsList!!.size - 1), index))

                }
            }

            // The listener gets the item and the position captured at this bind.
            itemView.setOnClickListener {
                listener.onClick(item, position)
            }
        }
    }

    /**
     * Inflates one dish row. Here position is the row's index within the day, not the adapter
     * position.
     */
    private fun getItemDetailView(
            parent: LinearLayout?, detail: MenuDetails?, hideLine: Boolean, position: Int): View {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_menu_detail, parent, false)

        val tvTitle = view.findViewById<TextView>(R.id.tvTime)
        val tvContent = view.findViewById<TextView>(R.id.tvMenuName)
        val ivPhoto = view.findViewById<ImageView>(R.id.ivPhoto)
        val ivCircleOne = view.findViewById<ImageView>(R.id.ivCircleOne)
        val line = view.findViewById<View>(R.id.line)

        // For example, row index 5 gives 5 % 4 = 1, so circle_yellow1, and index 4 wraps back to
        // circle_yellow2.
        ivCircleOne.setImageResource(colors[position % 4])
        // A missing detail or menu type sets an empty title, so no text from the layout remains.
        if (detail?.menuType != null) {
            tvTitle.text = detail?.menuType?.name ?: ""
        } else {
            tvTitle.text = ""
        }

        // TextUtils.isEmpty is true for null as well as empty, and either case hides the photo.
        // Otherwise Glide shows default_image_2 while the image loads.
        if (TextUtils.isEmpty(detail?.imageFull)) {
            ivPhoto.visibility = View.GONE
        } else {
            ivPhoto.visibility = View.VISIBLE
            Glide.with(ivPhoto).load(detail?.imageFull)
                    .placeholder(R.drawable.default_image_2)
                    .into(ivPhoto)
        }

        if (hideLine) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }

        // A missing detail or name gives an empty dish name.
        tvContent.text = detail?.name ?: ""

        return view
    }


    /**
     * Implemented by the host screen to react to a tap on a day card.
     */
    interface Listener {
        fun onClick(item: Menu, position: Int)
    }
}
