// Stand-in for the JPush client SDK's JPushMessage (cn.jpush.android.api): the result of an alias
// or tag operation, carried to JPushMessageReceiver in the extras of a broadcast.
package cn.jpush.android.api;

import android.content.Intent;

public class JPushMessage {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String OPERATION_ALIAS = "alias";

    private int sequence;
    private int errorCode;
    private String alias;

    public JPushMessage(Intent intent) {
        sequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        alias = intent.getStringExtra(EXTRA_ALIAS);
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }
}
