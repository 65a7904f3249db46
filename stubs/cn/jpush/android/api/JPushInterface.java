// Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android.api), a push service that
// Maven Central does not serve. Only the lifecycle calls the app makes; they report activity
// statistics to the push service, which has no counterpart here.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
