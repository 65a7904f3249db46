/*
 * Callbacks fired as pages start, finish, change URL or fail.
 */
package com.melmerel.android.view.web;

public interface AppWebView$OnOpenUrlListener {

        void onUrlChanged();

        void onPageStarted();

        void onPageFinished();

        void onReceivedError();
        
}
