/*
 * A single shared instance from getInstance holds the pending map, so handleAction and the result
 * handlers must all go through that same object. handleAction records the bean under its sequence
 * before calling JPush, and the matching result handler clears it, or, for a retryable alias
 * error, leaves it and schedules handleAction again on RT's handler with the same sequence and
 * bean. Only alias operations are ever sent; the tag, check-tag and mobile-number handlers just
 * clear and log.
 */
package com.melmerel.android.push;

import android.content.Context;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;

/**
 * Sends alias operations to JPush and handles their results (MyJPushMessageReceiver). Operations
 * wait under their sequence number until the result arrives; one that timed out (6002) or found
 * the service busy (6014) is sent again a minute later.
 */
public class TagAliasOperatorHelper {

    static final String TAG = "JPush";

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Delay before a retried alias operation in milliseconds: 60 * 1000 = 60000, one minute.
     */
    static final long RETRY_DELAY = 60 * 1000;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    private static TagAliasOperatorHelper instance;

    /**
     * Keyed by the sequence number given to JPush, so each in-flight operation needs its own
     * sequence; reusing one replaces the earlier bean.
     */
    SparseArray<TagAliasBean> pending = new SparseArray<TagAliasBean>();

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null || !bean.isAliasAction) {
            DLOG.warn(TAG, "unsupported operation, sequence=" + sequence);
            return;
        }
        // Stored before the JPush call so the result callback can find the bean by sequence.
        pending.put(sequence, bean);
        switch (bean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(context, sequence, bean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                // An action other than set or delete is taken out of pending at once, since
                // nothing was sent that could report back.
                pending.remove(sequence);
                DLOG.warn(TAG, "unsupported alias action " + bean.action);
                break;
        }
    }

    public void handleAliasResult(final Context context, JPushMessage message) {
        final int sequence = message.getSequence();
        // bean is null for a sequence not in pending; a retryable code then falls through to the
        // error branch, because a retry needs the bean.
        final TagAliasBean bean = pending.get(sequence);
        int code = message.getErrorCode();
        if (code == 0) {
            pending.remove(sequence);
            DLOG.info(TAG, "alias done: " + message.getAlias());
        } else if (bean != null && (code == 6002 || code == 6014)) {
            DLOG.warn(TAG, "alias failed with " + code + ", retry later");
            // The bean stays in pending during the delay and is put again under the same sequence
            // when handleAction reruns; a retry that fails with the same codes is scheduled again.
            RT.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleAction(context, sequence, bean);
                }
            }, RETRY_DELAY);
        } else {
            pending.remove(sequence);
            DLOG.error(TAG, "alias failed with " + code);
        }
    }

    public void handleTagResult(Context context, JPushMessage message) {
        // Nothing of this kind is sent from handleAction, so these results only clear their
        // sequence and are logged without any retry.
        pending.remove(message.getSequence());
        DLOG.info(TAG, "tag result " + message.getErrorCode());
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        pending.remove(message.getSequence());
        DLOG.info(TAG, "check tag result " + message.getErrorCode());
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        pending.remove(message.getSequence());
        DLOG.info(TAG, "mobile number result " + message.getErrorCode());
    }
}
