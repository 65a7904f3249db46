/*
 * Hosts a page stack and an overlay stack, managed by a ViewManager built in onCreate over two
 * stacked FrameLayouts, and routes Back, close and show requests so a visible overlay is handled
 * before pages and only the root page lets the Activity finish. After showView, close, goBack and
 * backToView, applyMode sets fullscreen from the mode stored for the top page. Static counters
 * shared by all instances track when the app goes to the background, and one pending
 * PermissionRequestObj links checkPermissions to onRequestPermissionsResult.
 */
package org.lorralix.view.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.lorralix.runtime.event.EventManager;

/**
 * 所有 Activity 的基类。Activity 本身就是 ViewController：里面是一个页面栈和它上面的浮层。
 * 返回键先交给浮层和栈顶页面，栈只剩根页面时才由 Activity 处理。
 * onActivityResult 以事件 2 发出（arg1 requestCode，arg2 resultCode，obj 为 Intent）。
 */
public class BaseActivity extends Activity implements ViewController {

    /**
     * Marks requests made by checkPermissions; results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x7001;

    /** 正在 onStart 和 onStop 之间的 BaseActivity 个数，为 0 表示应用在后台 */
    private static int startedCount = 0;
    /**
     * Time the started count last fell to 0, or 0 if it never has; onStart counts a return as from
     * the background only when this is nonzero.
     */
    private static long appBackgroundTime = 0;

    public ViewManager viewManager;

    public int screenWidth;
    public int screenHeight;

    /** 应用上一次进入后台的时间 */
    protected long backgroundTime;
    /** 这次 onStart 是从后台回来 */
    protected boolean wasInBackground;

    /**
     * When false, dispatchTouchEvent consumes every touch without delivering it.
     */
    boolean touchable = true;
    /**
     * Views registered outside both stacks, searched by findViewsByClass; weak references let
     * collected views drop out, and the empty entries are pruned there.
     */
    final List<WeakReference<BaseView>> registeredViews = new ArrayList<WeakReference<BaseView>>();
    /**
     * Mode per page, set by setMode; weak keys let closed pages be released. Mode 1 hides the
     * status bar in applyMode.
     */
    final WeakHashMap<BaseView, Integer> viewModes = new WeakHashMap<BaseView, Integer>();
    /**
     * The one request awaiting a system result; a later checkPermissions call replaces it.
     */
    PermissionRequestObj pendingPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRecord.getInstance().add(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // pages is added before masks, so overlays draw above pages and get touches first.
        FrameLayout root = new FrameLayout(this);
        FrameLayout pages = new FrameLayout(this);
        FrameLayout masks = new FrameLayout(this);
        root.addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(masks, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The ViewManager takes both containers; the overlay stack is reached through its
        // getMaskManager().
        viewManager = new ViewManager(pages, masks);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Switching between two activities starts the new one before the old one stops, so the
        // count stays above 0 and this stays false; it is true only after the count has reached 0
        // once.
        wasInBackground = startedCount == 0 && appBackgroundTime != 0;
        if (wasInBackground) {
            backgroundTime = appBackgroundTime;
        }
        startedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clamping at 0 absorbs an unbalanced stop, and reaching 0 records when the app went to
        // the background.
        startedCount--;
        if (startedCount <= 0) {
            startedCount = 0;
            appBackgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page stack the Activity is in the foreground; onPause sets it back to
        // inactive.
        viewManager.setActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewManager.setActive(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRecord.getInstance().remove(this);
        viewManager.destroyAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener for event 2 gets all results of this Activity whatever the requestCode,
        // so it must filter by arg1 itself.
        EventManager.getInstance().sendEvent(2, requestCode, resultCode, data);
    }

    // ---- 页面栈 ----

    @Override
    public void showView(Class<? extends BaseView> viewClass, ViewParam param) {
        viewManager.showView(viewClass, param);
        // The top page may have changed, so the status bar is set again from its mode.
        applyMode();
    }

    @Override
    public void close() {
        ViewManager masks = viewManager.getMaskManager();
        // Only a visible top overlay is closed here; a hidden one does not block, and close goes
        // on to the page stack.
        if (masks.getTopView() != null && masks.getTopView().getVisibility() == ViewGroup.VISIBLE) {
            masks.close();
        } else if (viewManager.isAtRoot()) {
            finish();
        } else {
            viewManager.close();
            applyMode();
        }
    }

    @Override
    public void goBack() {
        // The overlay manager's goBack returns true when it consumed Back, which ends the handling
        // here.
        if (viewManager.getMaskManager().goBack()) {
            return;
        }
        if (!viewManager.isAtRoot()) {
            viewManager.goBack();
            applyMode();
            return;
        }
        // At the root the Activity finishes only when canExit agrees, so a root page returning
        // false from onBackPressed keeps it open.
        if (canExit()) {
            finish();
        }
    }

    /** 没有浮层，并且根页面不处理返回键时可以退出 */
    public boolean canExit() {
        // Any overlay, even a hidden one, blocks exit; otherwise the root page's onBackPressed
        // decides, and it is called on each check.
        if (viewManager.getMaskManager().getTopView() != null) {
            return false;
        }
        BaseView top = viewManager.getTopView();
        return top == null || top.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** 栈不在根页面或有浮层时，返回键在这里处理，不会到达子类的 onBackPressed() */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from a held key are ignored. At the root with no overlay the key goes to super,
        // and the platform then delivers Back to onBackPressed, which also calls goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && (!viewManager.isAtRoot() || viewManager.getMaskManager().getTopView() != null)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseView getTopView() {
        return viewManager.getTopView();
    }

    @Override
    public List<BaseView> findViewsByClass(Class<?> viewClass) {
        List<BaseView> result = new ArrayList<BaseView>();
        // Matches come from the page stack, then the overlays, then live registered views that are
        // attached to a window and not already found, in that order.
        for (BaseView v : viewManager.getViews()) {
            if (viewClass.isInstance(v)) {
                result.add(v);
            }
        }
        for (BaseView v : viewManager.getMaskManager().getViews()) {
            if (viewClass.isInstance(v)) {
                result.add(v);
            }
        }
        // Walking backwards keeps indexes valid while cleared references are removed, and lists
        // registered views newest first.
        for (int i = registeredViews.size() - 1; i >= 0; i--) {
            BaseView v = registeredViews.get(i).get();
            if (v == null) {
                registeredViews.remove(i);
            } else if (viewClass.isInstance(v) && v.getWindowToken() != null && !result.contains(v)) {
                result.add(v);
            }
        }
        return result;
    }

    @Override
    public void backToView(BaseView view) {
        ViewManager masks = viewManager.getMaskManager();
        // Pops overlays until none is left or remove returns false; the false case ends the loop
        // even when an overlay stays.
        while (masks.getTopView() != null && masks.remove(masks.getTopView())) {
        }
        viewManager.backToView(view);
        applyMode();
    }

    @Override
    public void showTopView() {
        viewManager.showTopView();
    }

    @Override
    public void register(BaseView view) {
        registeredViews.add(new WeakReference<BaseView>(view));
    }

    @Override
    public void setMode(BaseView view, int mode) {
        viewModes.put(view, mode);
        applyMode();
    }

    /** 按栈顶页面的模式显示或隐藏状态栏 */
    void applyMode() {
        BaseView top = viewManager.getTopView();
        // A page without a stored mode, or an empty stack, keeps the status bar visible; only mode
        // 1 hides it.
        Integer mode = top == null ? null : viewModes.get(top);
        setStatusBarVisible(mode == null || mode != 1);
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true while untouchable reports the event as consumed, so no view receives it.
        return !touchable || super.dispatchTouchEvent(ev);
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** true 竖屏，false 横屏 */
    public void setPortrait(boolean portrait) {
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public ViewManager getViewManager() {
        return viewManager;
    }

    @Override
    public ViewManager getMaskManager() {
        return viewManager.getMaskManager();
    }

    // ---- 运行时权限 ----

    /** 已有全部权限时直接回调 onResult(true)，否则向系统申请缺少的权限 */
    public void checkPermissions(PermissionRequestObj obj) {
        List<String> missing = new ArrayList<String>();
        // Below API 23 permissions are granted at install, so nothing is missing and
        // onResult(true) follows at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : obj.permissions) {
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            // missing is empty here, so the callback gets an empty denied list.
            obj.onResult(true, missing, obj);
            return;
        }
        // Stored before the request so onRequestPermissionsResult can find it; if the request
        // throws, it is cleared and onFail reports the failure.
        pendingPermission = obj;
        try {
            requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            pendingPermission = null;
            obj.onFail();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestObj obj = pendingPermission;
        // The pending object is cleared before its callback runs, so the callback can start a new
        // request.
        if (requestCode != PERMISSION_REQUEST_CODE || obj == null) {
            return;
        }
        pendingPermission = null;
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array gives granted false with an empty denied list.
        obj.onResult(permissions.length > 0 && denied.isEmpty(), denied, obj);
    }

    /**
     * 一次权限申请。onResult 给出结果和被拒绝的权限；被拒绝时可以用 showDeniedDialog 提示，
     * 用户选择重试会再申请一次，取消则回调 onCancel()。申请无法发出时回调 onFail()。
     */
    public static abstract class PermissionRequestObj {

        /**
         * Never null: a null list becomes an empty one, which checkPermissions treats as all
         * granted.
         */
        final List<String> permissions;

        public PermissionRequestObj(List<String> permissions) {
            this.permissions = permissions == null ? new ArrayList<String>() : permissions;
        }

        public abstract void onResult(boolean granted, List<String> deniedPermissions, PermissionRequestObj obj);

        public void onFail() {
        }

        public void onCancel() {
        }

        /** 提示 what 被拒绝：重试再申请一次，取消回调 onCancel() */
        public void showDeniedDialog(final Activity activity, String what) {
            // setCancelable(false) blocks dismissal by Back or an outside touch, so the user must
            // pick a button.
            new AlertDialog.Builder(activity)
                    .setMessage("未获得" + what + "，无法继续")
                    .setCancelable(false)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reuses this object, so its callbacks fire again for the new
                            // attempt; with an Activity that is not a BaseActivity no request can
                            // be made and onFail runs.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).checkPermissions(PermissionRequestObj.this);
                            } else {
                                onFail();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCancel();
                        }
                    })
                    .show();
        }
    }
}
