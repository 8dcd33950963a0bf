/*
 * Shows one news category as a list. getFragment stores the category string in the arguments under
 * "type", and loadData reads it back to fetch that category and replace the adapter's contents.
 * onViewCreated sets up the RecyclerView and the click handler that opens NewsDetailActivity, then
 * loads. HomeFragment.refresh calls loadData directly.
 */
package cn.evrilor.qianqianjiayuan.ui.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.base.BaseFragment
import cn.evrilor.data.rx.news.News
import cn.evrilor.data.rx.news.NewsRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.home.adapter.NewsAdapter

import kotlinx.android.synthetic.main.fragment_home_list.*

class HomeListFragment : BaseFragment() {

    companion object {
        fun getFragment(type: String): HomeListFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment = HomeListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // The adapter belongs to the fragment, not the view, so its entities survive view recreation
    // until the next successful load replaces them.
    val adapter = NewsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.listener = (object : NewsAdapter.Listener {
            override fun onClick(item: News, position: Int) {
                NewsDetailActivity.open(context!!, item)
            }
        })
        loadData()
    }

    fun loadData() {
        // Requires arguments, which getFragment supplies. A fragment built any other way fails
        // here.
        val type = arguments!!.getString("type")
        addDisposable(
            NewsRepository.getNews(type).subscribe({
                // Clearing before addAll replaces the list instead of appending, so repeated
                // refreshes do not duplicate items.
                adapter.entities.clear()
                adapter.entities.addAll(it.data.list as List<News>)
                adapter.notifyDataSetChanged()
            }, {
                // On failure the previous entries stay on screen and only the error message is
                // shown.
                toast(it.message)
            })
        )
    }
}
