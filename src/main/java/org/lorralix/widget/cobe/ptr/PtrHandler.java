package org.lorralix.widget.cobe.ptr;

import android.view.View;

/**
 * 下拉刷新处理器
 */
public interface PtrHandler {

    /**
     * 内容是否可以下拉（通常是内容已滚动到顶部）
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * 松手开始刷新；刷新结束后调用 frame.refreshComplete()
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
