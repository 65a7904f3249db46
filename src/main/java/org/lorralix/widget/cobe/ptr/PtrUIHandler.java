/*
 * Callbacks through which PtrFrameLayout reports status steps and every offset change to UI parts
 * such as its header.
 */
package org.lorralix.widget.cobe.ptr;

/**
 * 下拉刷新的界面回调（刷新头等）
 */
public interface PtrUIHandler {

    /**
     * 回到初始位置，状态复位
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * Called as the status becomes LOADING, before the PtrHandler's onRefreshBegin.
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 下拉距离变化
     * @param offset 当前下拉距离(px)
     * @param refreshOffset 松手即刷新的距离(px)
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int status, int offset, int refreshOffset);
}
