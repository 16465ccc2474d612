/*
 * Loads url into webView when run, unless the view is already released.
 */
package org.egret.launcher.egretwebview;

class LoadUrlTask implements Runnable
{
	String url;
	EgretWebView webView;

	@Override
	public void run()
	{
		if (webView.released)
		{
			return;
		}

		webView.loadUrl(this.url);
	}
}
