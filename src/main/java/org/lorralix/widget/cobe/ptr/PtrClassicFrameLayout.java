/*
 * Every constructor installs a PtrClassicRotateMoveHeader as the header view and registers it as a
 * UI handler, so it receives PtrFrameLayout's position and refresh callbacks.
 */
package org.lorralix.widget.cobe.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带默认刷新头（PtrClassicRotateMoveHeader）的下拉刷新容器
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        // Each container gets its own header instance.
        PtrClassicRotateMoveHeader header = new PtrClassicRotateMoveHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
