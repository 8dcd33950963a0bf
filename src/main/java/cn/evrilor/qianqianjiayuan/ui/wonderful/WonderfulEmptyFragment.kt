/*
 * Shows a single image whose URL comes from the arguments that getFragment sets; a fragment built
 * any other way gets null as its URL.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.evrilor.qianqianjiayuan.R
import com.bumptech.glide.Glide

/**
 * Shown instead of the wonderful moments while the baby's service is not opened: the configured
 * image and a note.
 */
class WonderfulEmptyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_wonderful_empty, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide.with(view) ties the request to the lifecycle of the view.
        Glide.with(view).load(arguments?.getString("imageUrl")).into(view.findViewById<ImageView>(R.id.ivImage))
    }

    companion object {
        /**
         * The URL goes into the arguments bundle, so it is available again when the system
         * recreates the fragment.
         */
        fun getFragment(imageUrl: String) = WonderfulEmptyFragment().apply {
            arguments = Bundle().apply { putString("imageUrl", imageUrl) }
        }
    }
}
