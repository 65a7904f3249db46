package com.melmerel.android.view.login;

import org.lorralix.view.manager.GenericActivity;

class NewUserChooseTagsView$1 implements GenericActivity.BackPressedProxy {

    final NewUserChooseTagsView owner;

    NewUserChooseTagsView$1(NewUserChooseTagsView view) {
        owner = view;
    }

    @Override
    public boolean onBackPressed() {
        // Back press only opens the exit confirmation; leaving happens from its confirm button.
        owner.showExitConfirm();
        return false;
    }
}
