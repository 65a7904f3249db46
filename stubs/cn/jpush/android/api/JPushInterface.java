// Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android.api), a push service that
// Maven Central does not serve. The lifecycle calls report activity statistics to the push
// service, which has no counterpart here. init registers this device: the registration id (kept
// in the app's preferences) reaches the app's receivers as the REGISTRATION broadcast. An alias operation is answered at once, as the service
// would answer it: its result reaches the app's JPushMessageReceiver as a broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    public static void init(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("registration_id", null);
        if (regId == null) {
            regId = Long.toHexString(new java.util.Random().nextLong());
            prefs.edit().putString("registration_id", regId).apply();
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", regId);
        context.sendBroadcast(intent);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sendAliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        sendAliasResult(context, sequence, "");
    }

    static void sendAliasResult(Context context, int sequence, String alias) {
        Intent intent = new Intent(JPushMessage.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessage.EXTRA_OPERATION, JPushMessage.OPERATION_ALIAS);
        intent.putExtra(JPushMessage.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessage.EXTRA_ALIAS, alias);
        intent.putExtra(JPushMessage.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
