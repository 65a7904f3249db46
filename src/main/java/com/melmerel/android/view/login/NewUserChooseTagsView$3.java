package com.melmerel.android.view.login;

import android.app.Activity;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.widget.ToastHelper;

class NewUserChooseTagsView$3 implements JSONResponse {

    final NewUserChooseTagsView owner;

    NewUserChooseTagsView$3(NewUserChooseTagsView view) {
        owner = view;
    }

    @Override
    public void onResponse(JSONObject joresponse, int errcode, String errmsg,
            boolean iscache) {
        // A null body or any nonzero errcode shows the server message and keeps the screen open
        // for another try.
        if (joresponse == null || errcode != 0) {
            ToastHelper.show(errmsg);
        } else {
            ((Activity)owner.getContext()).finish();
            // The activity finishes first, then login continues. A null listener just skips the
            // notification.
            if (owner.loginListener != null) {
                owner.loginListener.onLoginSuccess();
            }
        }
    }
}
