// Stand-in for the JPush client SDK's JPushMessageReceiver (cn.jpush.android.service), a push
// service that Maven Central does not serve. Subclasses get the results of alias, tag and mobile
// number operations through these callbacks; push messages themselves reach the app as the
// broadcasts its own receivers declare.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An alias operation's result, sent by JPushInterface.
        if (JPushMessage.OPERATION_ALIAS.equals(intent.getStringExtra(JPushMessage.EXTRA_OPERATION))) {
            onAliasOperatorResult(context, new JPushMessage(intent));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
