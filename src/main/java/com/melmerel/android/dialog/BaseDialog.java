package com.melmerel.android.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs, with the listener types they report through.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Confirm/cancel buttons of a dialog; the dialog itself is passed back.
     */
    public interface BaseDialogOnclicklistener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * A row of an ActionSheet was chosen; index is the number given with that row.
     */
    public interface OnActionSheetSelected {
        void onSheetItemSelected(int index);
    }
}
