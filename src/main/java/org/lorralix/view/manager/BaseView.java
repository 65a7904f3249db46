/*
 * Provides the base page: a FrameLayout created with a ViewParam and filled by setContentView with
 * a layout plus a ContentStateLayout kept above it. Flags record whether the page was ever shown,
 * is showing, is resumed, has loaded data and has finished init, and the host sets them through
 * onShow/onHide and onResume/onPause. While resumed, an optional self-reposting task calls
 * onAutoRefresh at a fixed interval, and onResume/onPause also mark the page's start and end in
 * MobclickAgent page statistics when UMPageFilter accepts its name.
 */
package org.lorralix.view.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.melmerel.android.R;
import com.umeng.analytics.MobclickAgent;

import org.lorralix.log.UMPageFilter;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;

/**
 * 页面。由 ViewController 用 (Context, ViewParam) 创建，再调用 init()。
 * 生命周期：init() → onShow() → onResume() → refresh()；被盖住时 onPause()，露出时 onResume()；
 * 关闭时 onClose() → onHide() → onDestroyView()。父页面（标签页、翻页）切换子页面时自己调 onShow()/onHide()。
 */
public class BaseView extends FrameLayout implements ContentStateLayout.StateListener {

    /** 打开页面时的参数，可为 null */
    public ViewParam viewParam;

    /** setContentView 加进来的布局 */
    public final LayoutHolder layoutHolder = new LayoutHolder();

    /** 内容状态层，setContentView 时建立 */
    public ContentStateLayout contentStateLayout;

    /**
     * Not assigned in this class, so it stays 0 unless something else sets it.
     */
    public int statusBarHeight;
    public int titleBarHeight;

    /** 为 true 时关闭页面只移出栈、不销毁 */
    public boolean keepState;

    /** 显示期间每隔 autoRefreshInterval 毫秒调用 onAutoRefresh() */
    public boolean autoRefresh;
    public long autoRefreshInterval;

    boolean dataLoaded;
    /**
     * shown stays true after the first onShow, while showing follows onShow and onHide.
     */
    boolean shown;
    boolean showing;
    /**
     * resumed gates the auto-refresh task and whether onPause ends a statistics page.
     */
    boolean resumed;
    boolean inited;
    BaseView parentView;

    final Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Checked on each run, so turning autoRefresh off or pausing ends the chain; the task
            // reposts after onAutoRefresh returns, so each interval counts from the end of a run.
            if (autoRefresh && resumed) {
                onAutoRefresh();
                postDelayed(this, autoRefreshInterval);
            }
        }
    };

    public BaseView(Context context, ViewParam param) {
        super(context);
        this.viewParam = param;
        // Title bar height is read from resources in pixels when the page is constructed.
        this.titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    /** 子类在这里设置布局、找控件、注册事件 */
    public void init() {
    }

    /** init() 之后调用一次 */
    protected void finishInit() {
        // The inited flag makes a second call a no-op, so adjustStatusBar runs once per page.
        if (inited) {
            return;
        }
        inited = true;
        adjustStatusBar();
    }

    /** 透明状态栏下调整布局，默认不处理 */
    protected void adjustStatusBar() {
    }

    /** 页面名，用于统计 */
    public String getViewName() {
        return getClass().getSimpleName();
    }

    public ViewController getController() {
        // The page must be created with a Context that is a ViewController, such as a
        // BaseActivity; any other Context throws ClassCastException here.
        return (ViewController) getContext();
    }

    /** 把布局加到页面里，并在最上面放内容状态层（布局里有 id 为 statelayout 的就用它） */
    public void setContentView(int layoutRes) {
        // The child count before inflating marks where the new layout's root lands, since
        // inflating with attach true appends it as the next child.
        int index = getChildCount();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        if (getChildCount() > index) {
            layoutHolder.rootView = getChildAt(index);
        }
        // findViewById searches the whole page, so a statelayout from this or any earlier layout
        // is found.
        View stateLayout = findViewById(R.id.statelayout);
        if (stateLayout instanceof ContentStateLayout) {
            contentStateLayout = (ContentStateLayout) stateLayout;
        } else if (contentStateLayout == null) {
            contentStateLayout = new ContentStateLayout(getContext());
            addView(contentStateLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            contentStateLayout.bringToFront();
        }
        // Set again on each call so a statelayout from a newer layout also reports clicks to
        // onContentStateClick.
        contentStateLayout.setStateListener(this);
    }

    /** 关闭页面 */
    protected void close() {
        getController().close();
    }

    /** 默认直接关闭 */
    protected void showExitConfirm() {
        close();
    }

    public void onShow() {
        shown = true;
        showing = true;
    }

    public void onHide() {
        showing = false;
    }

    /** onShow() 之后由宿主调用 */
    public boolean afterShow() {
        return false;
    }

    public void onResume() {
        resumed = true;
        String name = getViewName();
        if (UMPageFilter.shouldLogPage(name)) {
            MobclickAgent.onPageStart(name);
        }
        // Removing first keeps a repeated onResume from queuing two chains; an interval of 0 or
        // less disables the task.
        removeCallbacks(autoRefreshTask);
        if (autoRefresh && autoRefreshInterval > 0) {
            postDelayed(autoRefreshTask, autoRefreshInterval);
        }
    }

    public void onPause() {
        // The resumed check keeps a second onPause from ending the statistics page twice.
        if (resumed) {
            String name = getViewName();
            if (UMPageFilter.shouldLogPage(name)) {
                MobclickAgent.onPageEnd(name);
            }
        }
        resumed = false;
        removeCallbacks(autoRefreshTask);
    }

    /** 自动刷新的时刻到了 */
    public void onAutoRefresh() {
    }

    /** 加载数据。子类加载后调用 super.refresh()，页面就算已加载 */
    public void refresh() {
        // Nothing here clears the flag, so isDataLoaded stays true after the first call.
        dataLoaded = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** 是否显示过（onShow() 之后为 true） */
    public boolean hasShown() {
        return shown;
    }

    public boolean isShowing() {
        return showing;
    }

    /** 能否缓存复用 */
    public boolean isCacheable() {
        // A page is cacheable exactly when keepState is set.
        return keepState;
    }

    /** 返回键：true 表示可以关闭本页，false 表示本页已自行处理 */
    public boolean onBackPressed() {
        return true;
    }

    /** 关闭前调用，返回 false 不关闭 */
    public boolean onClose() {
        return true;
    }

    /** 关闭后释放资源 */
    public boolean onDestroyView() {
        // Stops the auto-refresh chain so a destroyed page doesn't keep posting.
        removeCallbacks(autoRefreshTask);
        return true;
    }

    protected void showContentState(ContentStateType type, int iconRes, String msg) {
        if (contentStateLayout != null) {
            contentStateLayout.showState(type, iconRes, msg);
        }
    }

    public void hideContentState() {
        if (contentStateLayout != null) {
            contentStateLayout.hide();
        }
    }

    public boolean isContentStateShown() {
        // Shown means the layer exists and getState() is not null.
        return contentStateLayout != null && contentStateLayout.getState() != null;
    }

    @Override
    public void onContentStateClick(ContentStateType type, View view) {
    }

    public void setParentView(BaseView parent) {
        this.parentView = parent;
    }

    public BaseView getParentView() {
        return parentView;
    }

    /** 页面打开的对话框关闭了 */
    public void onDialogDismiss() {
    }

    /** 让 view 获得焦点并弹出软键盘 */
    public void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 收起软键盘 */
    public void hideSoftInput(View... views) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Hides the keyboard for this page's window first, then for each given view's window.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        for (View v : views) {
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public static class LayoutHolder {
        /** 布局的根 View */
        public View rootView;
    }
}
