/*
 * Wraps one WebView for gfutils screens: Init builds it hidden, with JavaScript on, no cache and a
 * WebViewPluginInterface bridge under the given name, then adds it full-size on top of the
 * activity's content. LoadURL, SetVisibility and GetWebView act on that view, so Init must run
 * first.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewPlugin {

	private WebView webView = null;

	// creates the web view in the activity, with the JS bridge under the given name
	public void Init(String name, Activity activity) {
		webView = new WebView(activity);
		webView.setVisibility(View.GONE);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.addJavascriptInterface(new WebViewPluginInterface(activity), name);
		// addContentView appends it after the existing content, so it becomes the content frame's
		// last child.
		activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void LoadURL(String url) {
		webView.loadUrl(url);
	}

	public void SetVisibility(boolean visible) {
		webView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public WebView GetWebView() {
		return webView;
	}
}
