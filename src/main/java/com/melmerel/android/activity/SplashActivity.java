/*
 * Shows the launch screen, either an ad view chosen by ADSplashMgr or the plain SplashView, and
 * then asks for seven runtime permissions. The splash countdown starts only after the permission
 * result arrives, through finishSplash, which picks the countdown method from the top view's type.
 * If RT.pendingLink is already set, onCreate skips all of this and brings MainActivity forward.
 */
package com.melmerel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.bean.AdBean;
import com.melmerel.android.view.splash.SplashAdView;
import com.melmerel.android.view.splash.SplashView;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.RT;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class SplashActivity extends BaseActivity {


    /**
     * 功能描述:启动当前闪屏页的倒计时
     */

    public void finishSplash() {
        // A top view of any other type is left without a countdown, and exceptions are swallowed.
        try {
            BaseView tmp = getTopView();
            if (tmp instanceof SplashView) {
                ((SplashView)tmp).startDelay();
            } else if (tmp instanceof SplashAdView) {
                ((SplashAdView)tmp).startCountdown();
            }
        } catch (Exception e) {
        }
    }

    private void requestPermissions() {

        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        checkPermissions(new BaseActivity.PermissionRequestObj(permissions) {

            @Override
            public void onResult(boolean granted, List<String> noPASSPs, PermissionRequestObj obj) {
                // For example, if only CAMERA is denied the countdown starts; if READ or
                // WRITE_EXTERNAL_STORAGE is denied, the denied dialog appears with msg 存储权限 and no
                // countdown. When granted is false and noPASSPs is null, nothing happens.
                if (granted) {
                    finishSplash();
                } else if (noPASSPs != null) {
                    boolean needExitApp = false;
                    String msg = "";
                    
                    // 只有存储权限被拒绝时才需要提示
                    boolean storagePlt = noPASSPs.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || noPASSPs.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storagePlt) {
                        needExitApp = true;
                    }
                    if (noPASSPs.contains(Manifest.permission.ACCESS_FINE_LOCATION) && noPASSPs.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    }
                    if (!needExitApp) {
                        finishSplash();
                    } else {
                        // needExitApp is true on this branch, so msg always becomes the storage
                        // label followed by 权限.
                        msg += needExitApp ? "存储" : "";
                        msg += "权限";
                        obj.showDeniedDialog(SplashActivity.this, msg);
                    }
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                // Failure or cancellation finishes the activity and exits the process with status
                // 0.
                finish();
                System.exit(0);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                finish();
                System.exit(0);
            }

        });

    }

    /**
     * Back is ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {
        //lock back key

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a pending link set, MainActivity is reordered to the front to open it in onResume,
        // and this activity finishes without showing ads or asking for permissions.
        if (getIntent() != null && RT.pendingLink != null) {
            Intent i = new Intent();
            i.setClass(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(i);
            finish();
        } else {
            UiUtil.setStatusBarColor(this, 2131361820);
            // If pickAdToShow(true) returns null, the screen falls back to SplashView; a non-null
            // bean reaches SplashAdView through ViewParam.data.
            AdBean ab = ADSplashMgr.getInstance().pickAdToShow(true);
            if (ab != null) {
                ViewParam vp = new ViewParam();
                vp.data = ab;
                showView(SplashAdView.class, vp);
            } else {
                showView(SplashView.class, new ViewParam());
            }
            // Called after the view is shown, so finishSplash finds it as the top view.
            requestPermissions();
        }
    }
}
