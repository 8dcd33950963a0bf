/*
 * Shows a paged list of messages from MessageRepository, 20 per request. Page 0 loads on start and
 * on pull-to-refresh, and the next page loads when the list is scrolled to its bottom. page holds
 * the last page that returned data, so a scroll after an empty page asks for the same next page
 * again. Tapping a message that is not yet read sends a read request and, on success, replaces the
 * row with a copy marked read.
 */
package cn.evrilor.qianqianjiayuan.ui.message

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.data.rx.message.Message
import cn.evrilor.data.rx.message.MessageRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.message.adapter.MessageAdapter
import cn.evrilor.qianqianjiayuan.ui.view.OnVerticalScrollListener

/**
 * The kindergarten's notices to the user, 20 a page; tapping an unread one marks it read.
 */
class MessageListFragment : BaseFragment() {

    private val adapter = MessageAdapter()
    private val size = 20
    /**
     * Index of the last page shown; load raises it only on a refresh or a non-empty answer.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_message_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            // Runs on each downward scroll that reaches the end and asks for the page after the
            // last one loaded.
            override fun onScrolledToBottom() = load(page + 1)
        })
        adapter.listener = object : MessageAdapter.Listener {
            override fun onClick(item: Message, position: Int) {
                val id = item.id
                // Rows already read (status true) or without an id send nothing.
                if (item.status == true || id == null) return
                addDisposable(MessageRepository.setMessageRead(listOf(id)).subscribe({
                    // position is the index captured when the row was bound.
                    adapter.entities[position] = item.copy(status = true)
                    adapter.notifyItemChanged(position)
                }, { toast(it.message) }))
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { load(0) }
        load(0)
    }

    private fun load(next: Int) {
        addDisposable(MessageRepository.getMessageList(next, size).subscribe({
            // A refresh clears the rows only when its answer arrives, so the old list stays on
            // screen until then.
            if (next == 0) adapter.entities.clear()
            // For example, with page 2 shown, an empty page 3 leaves page at 2 and adds nothing.
            if (next == 0 || it.data.list.isNotEmpty()) page = next
            adapter.entities.addAll(it.data.list)
            adapter.notifyDataSetChanged()
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }, {
            toast(it.message)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }))
    }

    companion object {
        /** The only id passed is -1: the notices of all the user's kindergartens, which is all this lists. */
        fun getFragment(id: Int): Fragment = MessageListFragment()
    }
}
