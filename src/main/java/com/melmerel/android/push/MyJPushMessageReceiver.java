/*
 * Receives the push SDK's results for alias, tag, tag-check and mobile number operations. Each
 * result is forwarded, with the context, to the matching handler on the TagAliasOperatorHelper
 * singleton.
 */
package com.melmerel.android.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 接受别名tag 返回消息的处理类
 *
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper handles the result first; the base-class callback is still called afterwards,
        // so its own processing is kept.
        TagAliasOperatorHelper.getInstance().handleAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

        TagAliasOperatorHelper.getInstance().handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {

        // Tag-check results use their own handler rather than handleTagResult.
        TagAliasOperatorHelper.getInstance().handleCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);

    }

    //手机号码设置
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {

        TagAliasOperatorHelper.getInstance().handleMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);


    }

}
