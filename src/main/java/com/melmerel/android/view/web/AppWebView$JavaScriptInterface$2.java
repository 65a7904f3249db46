package com.melmerel.android.view.web;

class AppWebView$JavaScriptInterface$2 implements Runnable {

        int progress;
        AppWebView$JavaScriptInterface owner;
        
        @Override
        public void run() {
        	owner.webView.chromeClient.getWebViewProgressListener().onProgressUpdated(progress);
        }

        AppWebView$JavaScriptInterface$2(AppWebView$JavaScriptInterface owner, int progress) {
            this.owner = owner;
            this.progress = progress;
        }
        
}
