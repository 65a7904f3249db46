/*
 * A white list screen with pulling turned off shows four fixed storage bucket names taken from
 * Account_Motion. Tapping a non-empty name opens QNcloudResListView, passing the name as both the
 * view parameter's argument and its data.
 */
package com.melmerel.android.view.dev;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.logic.QiniuMgr.Account_Motion;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class QNcloudBucketListView extends org.lorralix.view.manager.BaseListView
        implements android.widget.AdapterView.OnItemClickListener {

    public QNcloudBucketListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void init() {
        super.init();
        setBackgroundColor(Color.WHITE);
        listView.setBackgroundColor(Color.WHITE);
        ptrLayout.setPullEnabled(false, false);    //关闭下拉刷新和下一页
        // Items are added in a fixed order, so list positions 0 to 3 map to PRIMARY through
        // QUATERNARY.
        BucketAdapter adapter = new BucketAdapter(this);
        adapter.addItem(Account_Motion.PRIMARY.bucket);
        adapter.addItem(Account_Motion.SECONDARY.bucket);
        adapter.addItem(Account_Motion.TERTIARY.bucket);
        adapter.addItem(Account_Motion.QUATERNARY.bucket);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because the adapter stores only the String bucket names added in init.
        String name = (String) parent.getAdapter().getItem(position);
        if (!StringUtil.isEmpty(name)) {
            ViewParam param = new ViewParam(name);
            param.data = name;
            getController().showView(QNcloudResListView.class, param);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleView.setText("存储空间");
    }

    /**
     * Shows each bucket name in a plain, centred TextView 50 dp high. A recycled view is treated
     * as a TextView this adapter created.
     */
    static class BucketAdapter extends org.lorralix.adapter.RDBaseAdapter<String> {

        final QNcloudBucketListView owner;

        BucketAdapter(QNcloudBucketListView owner) {
            super();
            this.owner = owner;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView t = null;
            // A new TextView is built only when there is no view to recycle; otherwise the given
            // view is reused and only its text is reset.
            if (view == null) {
                t = new TextView(owner.getContext());
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        PhoneUtil.dip2px(50, owner.getContext()));
                t.setGravity(Gravity.CENTER);
                t.setLayoutParams(flp);
                view = t;
            } else {
                t = (TextView) view;
            }
            t.setText(getItem(position));
            return view;
        }
    }
}
