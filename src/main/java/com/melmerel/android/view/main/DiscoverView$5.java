package com.melmerel.android.view.main;

import com.melmerel.android.logic.bean.BannerBean;
import com.melmerel.android.logic.bean.ColumnBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class DiscoverView$5 implements JSONResponse {

    final DiscoverView owner;

    DiscoverView$5(DiscoverView view) {
        owner = view;
    }

    @Override
    public void onResponse(JSONObject joresponse, int errcode, String errmsg,
            boolean iscache) {
        // Loading state and refresh spinner end on every reply, error or not.
        owner.hideContentState();
        owner.refreshLayout.refreshComplete();
        // On error, banners and column headers keep their previous contents.
        if (errcode == 0) {
            JSONArray jabanner = joresponse.optJSONArray("banner");
            owner.banners = BannerBean.parseList(jabanner);
            JSONArray jaColumns = joresponse.optJSONArray("columns");
            owner.columns = ColumnBean.parseList(jaColumns);
            owner.refreshBanner();
            owner.refreshColumnHeaders();
        }
    }
}
