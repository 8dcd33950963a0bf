package cn.evrilor.base.base;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evrilor.base.view.BaseEmptyView;
import cn.evrilor.base.view.BaseHeadView;
import cn.evrilor.base.view.BaseLoadingView;
import cn.evrilor.qianqianjiayuan.R;

/**
 * An activity with the base head bar and the loading and empty overlays. setContentView puts the
 * subclass's layout in a wrapper (R.layout.base_head_layout) under the head bar and below the
 * overlays; the content views stay reachable through findViewById and synthetic properties.
 * Written in Java so that Kotlin callers can use both baseHeadView and getBaseHeadView().
 */
public class BaseHeadActivity extends BaseActivity {

    private BaseHeadView baseHeadView;
    private BaseLoadingView baseLoadingView;
    private BaseEmptyView baseEmptyView;
    private FrameLayout baseContent;
    private View contentView;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        ensureBase();
        setContentView(getLayoutInflater().inflate(layoutResID, baseContent, false));
    }

    /**
     * Replaces the content (not the head bar or the overlays) with view.
     */
    @Override
    public void setContentView(View view) {
        ensureBase();
        if (contentView != null) {
            baseContent.removeView(contentView);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (lp instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) lp;
        } else if (lp != null) {
            params = new FrameLayout.LayoutParams(lp);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        baseContent.addView(view, 0, params);
        contentView = view;
    }

    public BaseHeadView getBaseHeadView() {
        return baseHeadView;
    }

    public BaseLoadingView getBaseLoadingView() {
        return baseLoadingView;
    }

    public BaseEmptyView getBaseEmptyView() {
        return baseEmptyView;
    }

    private void ensureBase() {
        if (baseContent != null) {
            return;
        }
        super.setContentView(R.layout.base_head_layout);
        baseHeadView = findViewById(R.id.base_head_view);
        baseLoadingView = findViewById(R.id.base_loading_view);
        baseEmptyView = findViewById(R.id.base_empty_view);
        baseContent = findViewById(R.id.base_content);
    }
}
