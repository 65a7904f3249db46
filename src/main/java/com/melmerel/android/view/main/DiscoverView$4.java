package com.melmerel.android.view.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.bean.BannerBean;

import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.TickerHeader;

/**
 * Builds banner pages. Each page is a padded RelativeLayout holding one Fresco image view, reused
 * when a page view is passed back in.
 */
class DiscoverView$4
    implements TickerHeader.TickerheaderHandle {

    /**
     * Pixel values from 15 dp and 8 dp, computed once; at density 2.0 that is 30 px and 16 px.
     */
    int horizontalPadding;
    int cornerRadius;
    final DiscoverView owner;

    @Override
    public View getPagerView(TickerHeader.TickerPagerViewAdapter adapter, int index, View view, ViewGroup container) {
        return view;
    }

    @Override
    public View getView(RDBaseAdapter adapter, int index,
                        View view, ViewGroup container) {
        RelativeLayout pageLayout = null;
        if (view == null) {
            pageLayout = new RelativeLayout(owner.getContext());
            pageLayout.setBackgroundResource(2131361819);
            // Width -1 is MATCH_PARENT; height follows the header's page height.
            pageLayout.setLayoutParams(new Gallery.LayoutParams(-1, owner.bannerHeader.getPageHeight()));
            SimpleDraweeView sdv = FrescoImageHelper.createView(owner.getContext());
            pageLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            // The image must stay child 0, because reused pages find it with getChildAt(0).
            pageLayout.addView(sdv, -1, -1);
        } else {
            pageLayout = (RelativeLayout) view;
        }
        SimpleDraweeView sdv = (SimpleDraweeView) pageLayout.getChildAt(0);
        String img = ((BannerBean) adapter.getItem(index)).cover;
        // Every bind reloads the cover with rounded corners, using the default cover image as
        // fallback.
        FrescoParam param = new FrescoParam(img, FrescoParam.QiniuParam.Z_MAX_L);
        param.setRoundedCornerRadius(cornerRadius);
        param.DefaultImageID = R.drawable.cover_default;
        FrescoImageHelper.getImage(param, sdv, null);
        return pageLayout;
    }

    @Override
    public void onHeaderClick(Object obj, View view) {
        try {
            // Only BannerBean items open a link; any failure while opening it is printed and
            // ignored.
            if (obj != null && (obj instanceof BannerBean)) {
                BannerBean banner = (BannerBean) obj;
                LinkScheme.openLink(owner.getContext(), banner.link, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DiscoverView's field initializers run after its super constructor, so owner.getContext() is
     * already set here.
     */
    DiscoverView$4(DiscoverView view) {
        owner = view;
        horizontalPadding = PhoneUtil.dip2px(15F, owner.getContext());
        cornerRadius = PhoneUtil.dip2px(8F, owner.getContext());
    }
}
