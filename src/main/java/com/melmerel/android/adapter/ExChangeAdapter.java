/*
 * Fills an exchange-order row in a BaseQuickAdapter list from an MtnOrderBean. convert casts each
 * item, and bindOrder sets the commodity cover and name, the order time, an optional validity
 * date, the spent MTN amount and an optional CD key row. createTime and validity are read as epoch
 * milliseconds through new Date(long).
 */
package com.melmerel.android.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.MtnOrderBean;

import java.util.Date;

import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class ExChangeAdapter extends BaseQuickAdapter {
    public ExChangeAdapter( @LayoutRes int layoutResId) {
        super(layoutResId);
    }

    /**
     * commodity must be non-null, because every commodity field below is read from it without a
     * check.
     */
    protected void bindOrder(@NonNull BaseViewHolder viewHolder, MtnOrderBean orderBeanRawBean) {
        FrescoImageView iv = viewHolder.itemView.findViewById(R.id.article_cover_iv);
        FrescoImageHelper.getImage(orderBeanRawBean.commodity.cover, FrescoParam.QiniuParam.C_M, iv);

        viewHolder.setText(R.id.article_title_tv, orderBeanRawBean.commodity.name);
        viewHolder.setText(R.id.linear_time_tv, TimeUtil.dateTimeFormat.format(new Date(orderBeanRawBean.createTime)));

        // A validity of 0 means the commodity does not expire, so the validity line is hidden.
        if( orderBeanRawBean.commodity.validity != 0){
            viewHolder.setText(R.id.trade_order_des_tv, "有效期至" + TimeUtil.dateFormat.format(new Date(orderBeanRawBean.commodity.validity)));
            viewHolder.setVisible(R.id.trade_order_des_tv, true);
        }else {
            viewHolder.setVisible(R.id.trade_order_des_tv,false);
        }

        // The amount is shown as a deduction: a leading minus sign, two decimals from
        // formatDecimal, then an MTN suffix.
        viewHolder.setText(R.id.trade_order_mtn_tv, "-" + StringUtil.formatDecimal(orderBeanRawBean.mtn, 2) + "MTN");

        // With BaseViewHolder.setGone, true makes the view visible and false sets it to GONE, so
        // the key row takes no space when there is no key.
        if( !StringUtil.isEmpty(orderBeanRawBean.cdKey)){
            viewHolder.setText(R.id.order_card_key_tv, "CDKEY: " + orderBeanRawBean.cdKey);
            viewHolder.setGone(R.id.order_card_key_ll, true);
        }else {
            viewHolder.setGone(R.id.order_card_key_ll, false);
        }
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindOrder(baseViewHolder, (MtnOrderBean)o);
    }
}
