package org.egret.launcher.egretwebview;

import android.webkit.WebView;

/**
 * Stand-in for the launcher's page-finished task: it tells the page that the native side is ready.
 */
class e implements Runnable {

    private final WebView view;

    e(EgretWebViewClient client, WebView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.evaluateJavascript("window.egretNativeReady && window.egretNativeReady();", null);
    }
}
