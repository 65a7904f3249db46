/*
 * Keeps a stack of BaseView pages in one container and drives their lifecycle. Pushing a page
 * hides and pauses the old top. Removing the top shows and resumes the page below. The active flag
 * mirrors the host's resumed state, so onResume and onPause fire only while it is true. The public
 * constructor builds a second manager in overlay mode for the mask container, where lower pages
 * stay visible and unpaused. setActive and destroyAll pass on to that mask manager. A page leaves
 * only when its onClose agrees, and keepState pages skip onDestroyView.
 */
package org.lorralix.view.manager;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个容器里的页面栈。栈顶的页面显示，被盖住的页面隐藏并暂停。
 * 浮层（mask）是另一个 ViewManager：盖在页面之上，下面的页面保持显示。
 */
public class ViewManager {

    final ViewGroup container;
    /**
     * True only for the mask manager. In that mode, pushes and removals leave the pages below
     * visible and running.
     */
    final boolean overlay;
    final ViewManager maskManager;
    final ArrayList<BaseView> views = new ArrayList<BaseView>();
    /** Activity 处于 resumed，栈顶页面才 onResume */
    boolean active;

    /**
     * @param maskContainer 浮层容器，为 null 时没有浮层
     */
    public ViewManager(ViewGroup container, ViewGroup maskContainer) {
        // The mask manager is created without a mask of its own, so masks do not nest.
        this(container, false, maskContainer == null ? null : new ViewManager(maskContainer, true, null));
    }

    private ViewManager(ViewGroup container, boolean overlay, ViewManager maskManager) {
        this.container = container;
        this.overlay = overlay;
        this.maskManager = maskManager;
    }

    /** 用 (Context, ViewParam) 构造页面并调用 init() */
    public static BaseView createView(Class<? extends BaseView> viewClass, ViewParam param, Context context) {
        BaseView view;
        try {
            // Every page class needs a public (Context, ViewParam) constructor. If it is missing,
            // the failure surfaces as a RuntimeException that names the class.
            Constructor<? extends BaseView> c = viewClass.getConstructor(Context.class, ViewParam.class);
            view = c.newInstance(context, param);
        } catch (Exception e) {
            throw new RuntimeException("can not create " + viewClass.getName(), e);
        }
        // init and then finishInit run before the page is attached to any container.
        view.init();
        view.finishInit();
        return view;
    }

    public ViewManager getMaskManager() {
        return maskManager;
    }

    public BaseView showView(Class<? extends BaseView> viewClass, ViewParam param) {
        BaseView view = createView(viewClass, param, container.getContext());
        push(view);
        return view;
    }

    /**
     * Order of steps: the old top is paused, then hidden. The new page is added at full size, gets
     * onShow, then gets onResume if active. Last, it is refreshed only if it reports no data
     * loaded yet.
     */
    void push(BaseView view) {
        BaseView top = getTopView();
        if (top != null && !overlay) {
            if (active) {
                top.onPause();
            }
            top.setVisibility(ViewGroup.GONE);
        }
        views.add(view);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.onShow();
        if (active) {
            view.onResume();
        }
        if (!view.isDataLoaded()) {
            view.refresh();
        }
    }

    /** 随 Activity 的 onResume / onPause 恢复或暂停栈顶页面（浮层也一样） */
    void setActive(boolean active) {
        // Repeated calls with the same value are ignored, so the top page never gets two onResume
        // calls in a row from here.
        if (this.active == active) {
            return;
        }
        this.active = active;
        BaseView top = getTopView();
        if (top != null) {
            if (active) {
                top.onResume();
            } else {
                top.onPause();
            }
        }
        if (maskManager != null) {
            maskManager.setActive(active);
        }
    }

    public BaseView getTopView() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public List<BaseView> getViews() {
        return views;
    }

    /** 只剩根页面（或没有页面） */
    public boolean isAtRoot() {
        // An empty stack also counts as being at the root.
        return views.size() <= 1;
    }

    /** 关闭栈顶页面，根页面也会关闭 */
    public void close() {
        BaseView top = getTopView();
        if (top != null) {
            remove(top);
        }
    }

    /** 关闭该类最上面的一个页面，先找浮层 */
    public void closeView(Class<? extends BaseView> viewClass) {
        if (maskManager != null && maskManager.findTop(viewClass) != null) {
            maskManager.closeView(viewClass);
            return;
        }
        BaseView view = findTop(viewClass);
        if (view != null) {
            remove(view);
        }
    }

    BaseView findTop(Class<?> viewClass) {
        for (int i = views.size() - 1; i >= 0; i--) {
            if (viewClass.isInstance(views.get(i))) {
                return views.get(i);
            }
        }
        return null;
    }

    /**
     * 返回键。栈顶页面消费了就结束；否则关闭它。页面栈的根页面不关闭，返回 false 交给 Activity。
     */
    public boolean goBack() {
        BaseView top = getTopView();
        // A mask its page has hidden (the page is covered) leaves the back key to the pages.
        if (top == null || overlay && top.getVisibility() != ViewGroup.VISIBLE) {
            return false;
        }
        // A page that returns false from onBackPressed has handled the key itself and stays on the
        // stack.
        if (!top.onBackPressed()) {
            return true;
        }
        // Example: with two pages, back closes the top one. With one page, goBack returns false
        // and the activity decides what to do. A mask closes even its last view.
        if (!overlay && isAtRoot()) {
            return false;
        }
        remove(top);
        return true;
    }

    /** 关闭 view 之上的所有页面 */
    public void backToView(BaseView view) {
        int index = views.indexOf(view);
        if (index < 0) {
            return;
        }
        while (views.size() > index + 1) {
            // The loop stops when a page refuses onClose, so some pages above view may remain.
            if (!remove(getTopView())) {
                break;
            }
        }
    }

    /**
     * 栈顶页面显示并恢复。onShow() 只在页面入栈时调用一次、onHide() 在出栈时：
     * 被盖住再露出的页面只暂停、恢复，它在 onShow() 里做的事（加输入框、清空选择）不会重做。
     */
    public void showTopView() {
        BaseView top = getTopView();
        // This only acts on a hidden top, so calling it while the top is already visible causes no
        // extra onResume.
        if (top != null && top.getVisibility() != ViewGroup.VISIBLE) {
            top.setVisibility(ViewGroup.VISIBLE);
            if (active) {
                top.onResume();
            }
        }
    }

    /** 页面 onClose() 同意后移出；keepState 的页面不销毁 */
    boolean remove(BaseView view) {
        if (!view.onClose()) {
            return false;
        }
        boolean wasTop = view == getTopView();
        // Only a visible page in an active manager was resumed, so only that page is paused here.
        if (view.getVisibility() == ViewGroup.VISIBLE && active) {
            view.onPause();
        }
        view.onHide();
        views.remove(view);
        container.removeView(view);
        if (!view.keepState) {
            view.onDestroyView();
        }
        // Removing a lower page leaves the top untouched. The mask stack never hides the pages
        // under it, so there is nothing to reveal.
        if (wasTop && !overlay) {
            showTopView();
        }
        return true;
    }

    /** Activity 销毁时关闭全部页面 */
    void destroyAll() {
        if (maskManager != null) {
            maskManager.destroyAll();
        }
        // Teardown goes from the top down. It skips onClose and onHide and destroys keepState
        // pages too.
        for (int i = views.size() - 1; i >= 0; i--) {
            BaseView view = views.remove(i);
            container.removeView(view);
            view.onDestroyView();
        }
    }
}
