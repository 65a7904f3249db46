package com.melmerel.android.view.login;

import android.app.Dialog;

import com.melmerel.android.dialog.BaseDialog;

import org.lorralix.view.manager.GenericActivity;

class NewUserChooseTagsView$2
    implements BaseDialog.BaseDialogOnclicklistener {

    final NewUserChooseTagsView owner;

    NewUserChooseTagsView$2(NewUserChooseTagsView view) {
        owner = view;
    }

    /**
     * Cancel does nothing, so the user stays on the tag screen.
     */
    @Override
    public void onCancel(Dialog dialog) {
    }

    /**
     * Clears the back-press proxy before finishing, so finish is not routed back into the exit
     * dialog.
     */
    @Override
    public void onConfirm(Dialog dialog) {
        ((GenericActivity)owner.getContext()).setBackPressedProxy(null);
        ((GenericActivity)owner.getContext()).finish();
    }
}
