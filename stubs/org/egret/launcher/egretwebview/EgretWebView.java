package org.egret.launcher.egretwebview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Stand-in for the Egret launcher's web view player: a WebView with the launcher's
 * EgretWebViewClient; a game URL is loaded through a posted LoadUrlTask.
 */
public class EgretWebView {

    boolean released = false;
    private final WebView webView;

    public EgretWebView(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EgretWebViewClient(context));
    }

    public WebView getWebView() {
        return webView;
    }

    public void startGame(String url) {
        LoadUrlTask task = new LoadUrlTask();
        task.url = url;
        task.webView = this;
        new Handler(Looper.getMainLooper()).post(task);
    }

    void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void release() {
        released = true;
        webView.destroy();
    }
}
