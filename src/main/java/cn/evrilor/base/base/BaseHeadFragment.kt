package cn.evrilor.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.evrilor.base.view.BaseEmptyView
import cn.evrilor.base.view.BaseHeadView
import cn.evrilor.base.view.BaseLoadingView
import cn.evrilor.qianqianjiayuan.R

/**
 * A fragment with the base head bar and the loading and empty overlays. onCreateView makes the
 * wrapper; a subclass calls super.onCreateView, inflates its own content and returns
 * setContentView(content).
 */
open class BaseHeadFragment : BaseFragment() {

    lateinit var baseHeadView: BaseHeadView
        private set
    lateinit var baseLoadingView: BaseLoadingView
        private set
    lateinit var baseEmptyView: BaseEmptyView
        private set

    private var baseRoot: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflateBase(inflater, container)

    /**
     * Puts contentView under the overlays of the wrapper made by onCreateView and returns the
     * wrapper, which is to be the fragment's view.
     */
    fun setContentView(contentView: View): View {
        val root = baseRoot ?: inflateBase(LayoutInflater.from(contentView.context), null)
        val content = root.findViewById<FrameLayout>(R.id.base_content)
        val params = when (val lp = contentView.layoutParams) {
            is FrameLayout.LayoutParams -> lp
            null -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            else -> FrameLayout.LayoutParams(lp)
        }
        content.addView(contentView, 0, params)
        return root
    }

    /**
     * The fragment's view; throws when it has none (before onCreateView or after onDestroyView).
     * The support library's Fragment has no requireView.
     */
    fun requireView(): View = view
            ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    private fun inflateBase(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.base_head_layout, container, false)
        baseHeadView = root.findViewById(R.id.base_head_view)
        baseLoadingView = root.findViewById(R.id.base_loading_view)
        baseEmptyView = root.findViewById(R.id.base_empty_view)
        baseRoot = root
        return root
    }
}
