package cn.evrilor.qianqianjiayuan.ui.message

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import host.Host

/** Taps a button of the screen (an entry of the home header, ...) and opens the screen it starts. */
fun Activity.open(button: Int): Activity {
    findViewById<View>(button).performClick()
    return Host.next(this)
}

val Activity.root: View get() = window.decorView

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

private fun View.shownRow(index: Int, list: Int) = findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(index)?.itemView

/** A row of a list under this view, as laid out. */
fun View.row(index: Int, list: Int = R.id.recyclerView): View = shownRow(index, list)!!

/** The text of one view in each row of a list under this view, as laid out (none while it changes). */
fun View.rowTexts(id: Int, list: Int = R.id.recyclerView): List<String> =
        (0 until findViewById<RecyclerView>(list).adapter!!.itemCount).mapNotNull { shownRow(it, list)?.text(id) }
