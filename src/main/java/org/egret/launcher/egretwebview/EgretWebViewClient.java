/*
 * Routes WebView navigation: http and https pages load in place, and any other scheme goes to the
 * system through an ACTION_VIEW intent. When a page finishes, follow-up work is posted, and load
 * errors are logged only when logging is enabled.
 */
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.egret.launcher.egret_android_launcher.l;

public class EgretWebViewClient extends WebViewClient
{
	private Context context;
	private boolean errorLogEnabled = false;

	EgretWebViewClient(Context context)
	{
		this.context = context;
	}

	void setErrorLogEnabled(boolean enabled)
	{
		errorLogEnabled = enabled;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true even when startActivity throws keeps the WebView from trying to load the
		// non-http URL itself.
		if (!url.startsWith("http"))
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// A Handler created here binds to the UI thread running this callback, so the e task runs
		// after onPageFinished returns.
		Handler viewHandler = new Handler();
		Runnable loadJsCode = new e(this,view);
		viewHandler.post(loadJsCode);
	}

	@Override
	public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
	{
		if (errorLogEnabled)
		{
			l.a("Startup url is not set or non-existent");
		}
	}
}
