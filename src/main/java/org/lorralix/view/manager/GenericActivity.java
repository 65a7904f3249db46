/*
 * Hosts one page per activity. onCreate reads three things from the Intent: the page class name, a
 * key into IntentParams and an optional {enter, exit} finish animation. It then shows the page
 * through the inherited showView. The parameter object stays in IntentParams under that key until
 * the activity is destroyed while finishing. A BackPressedProxy can veto the back key.
 */
package org.lorralix.view.manager;

import android.os.Bundle;

/**
 * 用一个 Activity 承载一个页面。Intent 里带页面类名（baseview_class_name）、
 * IntentParams 里 ViewParam 的 key（intent_params_key），以及可选的结束动画（anim_finish，{进入, 退出}）。
 */
public class GenericActivity extends BaseActivity {

    /** 拦截返回键：返回 false 时不结束 */
    public interface BackPressedProxy {
        boolean onBackPressed();
    }

    public String viewClassName;

    String paramsKey;
    int[] animFinish;
    BackPressedProxy backPressedProxy;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewClassName = getIntent().getStringExtra("baseview_class_name");
        paramsKey = getIntent().getStringExtra("intent_params_key");
        animFinish = getIntent().getIntArrayExtra("anim_finish");
        Class<? extends BaseView> viewClass;
        try {
            // A missing or unknown class name makes forName throw. The activity then finishes
            // without showing a page, and super.finish() skips the finish animation.
            viewClass = (Class<? extends BaseView>) Class.forName(viewClassName);
        } catch (Exception e) {
            super.finish();
            return;
        }
        showView(viewClass, IntentParams.getInstance().get(paramsKey));
    }

    public void setBackPressedProxy(BackPressedProxy proxy) {
        this.backPressedProxy = proxy;
    }

    /** 设置了 BackPressedProxy 时返回键先问它 */
    @Override
    public void onBackPressed() {
        if (backPressedProxy != null && !backPressedProxy.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** 结束时播放 anim_finish */
    @Override
    public void finish() {
        super.finish();
        // Both entries are needed. overridePendingTransition only affects this exit when it is
        // called right after finish.
        if (animFinish != null && animFinish.length >= 2) {
            overridePendingTransition(animFinish[0], animFinish[1]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The key is only removed when finishing, so a destroy caused by recreation keeps the
        // parameters for the new instance, which reads the same key from the same Intent.
        if (isFinishing()) {
            IntentParams.getInstance().remove(paramsKey);
        }
    }
}
