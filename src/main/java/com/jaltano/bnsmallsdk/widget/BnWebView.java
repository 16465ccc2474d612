/*
 * Wraps a WebView whose client sends every link the page navigates to through intercept. A link
 * carrying the Constant.INTERCEPT query parameter with a known command becomes a call on
 * OnBnInterceptListener, and other http or https links go to OnHttpInterceptListener. In both
 * cases the WebView does not load the link. Anything else, or a link whose listener is not set, is
 * left for the WebView to load.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.bnsmallsdk.small.Constant;

/**
 * 展示html的WebView。带Constant.INTERCEPT参数的链接是SDK命令（pclose、go、chgpwd、wftmini），
 * 其他http(s)链接交给OnHttpInterceptListener
 */
public class BnWebView {

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    public interface OnBnInterceptListener {
        void interceptClos(int type);

        void interceptGo(String url, String nextUrl);

        void interceptChgpwd(String url);

        void interceptFromWxMini(String[] data);
    }

    private final WebView webView;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnBnInterceptListener onBnInterceptListener;

    public BnWebView(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return intercept(url);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadData(String html) {
        // With a null base URL the page loads as about:blank, so relative links in it have no site
        // to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setScrollShow(boolean show) {
        webView.setVerticalScrollBarEnabled(show);
        webView.setHorizontalScrollBarEnabled(show);
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener listener) {
        this.onHttpInterceptListener = listener;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener listener) {
        this.onBnInterceptListener = listener;
    }

    private boolean intercept(String url) {
        Uri uri = Uri.parse(url);
        // The contains check skips query parsing for ordinary links. A command with no bn
        // listener, or an unknown command, falls through to the http handling.
        String command = url.contains(Constant.INTERCEPT) ? uri.getQueryParameter(Constant.INTERCEPT) : null;
        if (command != null && onBnInterceptListener != null) {
            switch (command) {
                case Constant.COLOSE_WEB:
                    int type = 0;
                    try {
                        // Non-numeric values also land in the catch and leave type at 0.
                        type = Integer.parseInt(uri.getQueryParameter(Constant.TYPE));
                    } catch (Exception e) {
                        // 没有type时按0处理
                    }
                    onBnInterceptListener.interceptClos(type);
                    return true;
                case Constant.GO_WEB:
                    onBnInterceptListener.interceptGo(uri.getQueryParameter("url"), uri.getQueryParameter("next"));
                    return true;
                case Constant.CHGPWD_WEB:
                    onBnInterceptListener.interceptChgpwd(uri.getQueryParameter("url"));
                    return true;
                case Constant.WFTMINI:
                    String data = uri.getQueryParameter(Constant.DATA);
                    // A data value "a,b" gives {"a","b"}; a missing or empty value gives an empty
                    // array rather than null.
                    onBnInterceptListener.interceptFromWxMini(TextUtils.isEmpty(data) ? new String[0] : data.split(","));
                    return true;
                default:
                    break;
            }
        }
        if ((url.startsWith(Constant.HTTP) || url.startsWith(Constant.HTTPS)) && onHttpInterceptListener != null) {
            onHttpInterceptListener.interceptHttp(url);
            return true;
        }
        // Returning false lets the WebView load the link itself.
        return false;
    }
}
