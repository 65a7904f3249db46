package com.melmerel.android.view.setting;

import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.main.MainView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;

/** Steps the settings, developer and web page tests share: start, log in, reach the settings. */
public class SettingSteps {

    /**
     * Launches the app and returns MainActivity once its MainView shows. What a new process
     * starts without is cleared first: the last click times (the clock starts again with each
     * test) and the auto-play setting read at the first use.
     */
    public static MainActivity startMain() throws Exception {
        clearStatic(ClickUtil.class, "lastClickTime", 0L);
        clearStatic(ClickUtil.class, "lastDoubleClickTime", 0L);
        clearStatic(VideoAutoPlayConfig.class, "instance", null);
        SplashActivity splash = AppLaunch.startFromLauncher();
        AppLaunch.advance(2000);
        final MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        AppLaunch.runUntil(() -> main.getTopView() instanceof MainView, 10000);
        return main;
    }

    /** Logs phone in with the code the server sends, as the login page does. */
    public static void login(final String phone) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        API_User.sendCode(phone, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
                API_User.login(phone, AppLaunch.server.codeSentTo(phone), new JSONResponse() {
                    @Override
                    public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
                        answer[0] = json;
                    }
                });
            }
        });
        AppLaunch.runUntil(() -> answer[0] != null, 10000);
        UserBean user = new UserBean().fromJson(answer[0].optJSONObject("user"));
        user.session = answer[0].optString("session");
        UserMgr.getInstance().setLoginUser(user);
    }

    /** The mine tab's settings button. */
    public static SettingView openSettings(MainActivity main) throws Exception {
        MainView mainView = (MainView) main.getTopView();
        AppLaunch.tap(mainView.findViewById(R.id.mainview_mine_tabitem));
        AppLaunch.tap(mainView.mineView.findViewById(R.id.ivSetting));
        return (SettingView) main.getTopView();
    }

    /** The back key. */
    public static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppLaunch.advance(600);
    }

    static void clearStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The list's own rows, without the load-more footer. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static <T extends BaseView> T top(MainActivity main, Class<T> type) {
        return type.cast(main.getTopView());
    }
}
