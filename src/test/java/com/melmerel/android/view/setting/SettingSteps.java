package com.melmerel.android.view.setting;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.view.main.MainView;

import org.lorralix.view.manager.BaseView;

/** Steps the settings, developer and web page tests share: reach the settings, read their lists. */
public class SettingSteps {

    /** The mine tab's settings button. */
    public static SettingView openSettings(MainActivity main) throws Exception {
        MainView mainView = (MainView) main.getTopView();
        AppLaunch.tap(mainView.findViewById(R.id.mainview_mine_tabitem));
        AppLaunch.tap(mainView.mineView.findViewById(R.id.ivSetting));
        return (SettingView) main.getTopView();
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
