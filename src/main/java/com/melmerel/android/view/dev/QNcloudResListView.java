/*
 * Developer list of the files in one storage bucket, paged with a marker cursor. refresh resets
 * the marker and asks QiniuMgr.listFiles for the first page, and onLoadMore asks for the page
 * after the current marker; both answers go through ListResponse, which fills the adapter, shows
 * loading, error or empty states and stores the next marker. ResAdapter renders each raw JSON item
 * with its key, size, MIME type and upload time, plus a thumbnail for images, and a row click
 * copies that file's URL.
 */
package com.melmerel.android.view.dev;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.QiniuMgr;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;

/**
 * 一个存储空间里的文件（viewParam.data 为空间名），按 key 排序分页；点一行复制文件地址。
 */
public class QNcloudResListView extends BaseListView implements AdapterView.OnItemClickListener {

    /**
     * Bucket name taken from viewParam.data in init; the list requests and the URLs built for rows
     * and clicks all use it.
     */
    String bucket;
    /** 下一页的起点，空串表示没有下一页 */
    String marker = "";
    int pageSize = 50;
    ResAdapter adapter;

    public QNcloudResListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    @Override
    public void init() {
        super.init();
        // viewParam.data must be a String or null; any other type fails this cast.
        bucket = (String) viewParam.data;
        setBackgroundColor(Color.WHITE);
        listView.setBackgroundColor(Color.WHITE);
        ptrLayout.setLoadMoreEnabled(false);
        adapter = new ResAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void refresh() {
        // The full-page loading state is shown only before the first successful load or while an
        // error or empty state is up.
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        // Resetting marker makes the request start from the first file, and ListResponse(true)
        // makes its result replace the rows instead of appending.
        marker = "";
        QiniuMgr.listFiles(bucket, marker, pageSize, new ListResponse(true));
        super.refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Continues from the marker stored by the last successful response; ListResponse(false)
        // appends the new rows.
        QiniuMgr.listFiles(bucket, marker, pageSize, new ListResponse(false));
    }

    class ListResponse implements JSONResponse {
        final boolean first;

        ListResponse(boolean first) {
            this.first = first;
        }

        @Override
        public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
            hideContentState();
            ptrLayout.refreshComplete();
            // Both refresh and load-more indicators are ended first with no more pages, so after a
            // failed answer load-more stays off until a successful one sets hasMore.
            ptrLayout.loadMoreFinish(false, false);
            if (errno != 0) {
                // A state view replaces the list only when a first-page request fails with nothing
                // shown; otherwise the rows stay and errstr is toasted. errno -2 picks the network
                // error state, any other code the load error state.
                if (first && adapter.getCount() == 0) {
                    showContentState(errno == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, errstr);
                } else {
                    ToastHelper.show(errstr);
                }
                return;
            }
            ArrayList<JSONObject> items = new ArrayList<JSONObject>();
            JSONArray arr = json.optJSONArray("items");
            // A missing items array gives an empty page rather than an error.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                items.add(arr.optJSONObject(i));
            }
            if (first) {
                // Cleared only after a successful first page, so a failed refresh keeps the old
                // rows.
                adapter.clearItems();
            }
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                showContentState(ContentStateType.Empty, 0, "空间里没有文件");
            }
            // A missing or empty marker means this was the last page, so hasMore is false and the
            // next onLoadMore would not have a cursor.
            marker = json.optString("marker");
            boolean hasMore = !StringUtil.isEmpty(marker);
            ptrLayout.loadMoreFinish(false, hasMore);
        }
    }

    @Override
    public void onContentStateClick(ContentStateType state, View view) {
        super.onContentStateClick(state, view);
        if (state == ContentStateType.LoadErr || state == ContentStateType.NetErr) {
            // A click on a load or network error state reloads from the first page.
            refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
        if (item != null) {
            StringUtil.copyToClipboard(getContext(), QiniuMgr.getUrl(bucket, item.optString("key")));
            ToastHelper.show("已复制文件地址");
        }
    }

    /**
     * Rows are the raw JSON objects from the listing; key, mimeType, putTime and fsize are read
     * from each.
     */
    static class ResAdapter extends org.lorralix.adapter.RDBaseAdapter<JSONObject> {

        final QNcloudResListView owner;

        ResAdapter(QNcloudResListView owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused as it is; every field, including the image visibility,
            // is set again below so nothing carries over from an earlier row.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.cell_dev_qiniu_cloud_res, parent, false);
            }
            JSONObject item = getItem(position);
            String key = item.optString("key");
            String mime = item.optString("mimeType");
            ((TextView) view.findViewById(R.id.qiniu_res_key)).setText(key);
            // putTime 以 100 纳秒计
            long time = item.optLong("putTime") / 10000;
            // time is now in milliseconds for Date. Sizes under 1024 bytes show in bytes and
            // larger ones in whole kilobytes with the remainder dropped: 500 gives 500B, 2560
            // gives 2KB.
            long size = item.optLong("fsize");
            ((TextView) view.findViewById(R.id.qiniu_res_info)).setText((size < 1024 ? size + "B  " : size / 1024 + "KB  ")
                    + mime + "  " + TimeUtil.dateTimeFormat.format(new Date(time)));
            FrescoImageView image = (FrescoImageView) view.findViewById(R.id.qiniu_res_image);
            // Only image MIME types get a thumbnail; other rows hide the image view, so a recycled
            // row's picture is not shown.
            if (mime.startsWith("image/")) {
                image.setVisibility(View.VISIBLE);
                FrescoImageHelper.getImage(QiniuMgr.getUrl(owner.bucket, key), FrescoParam.QiniuParam.C_S, image);
            } else {
                image.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
