/*
 * Manages a single WebView per instance, placed in one full-screen FrameLayout shared by all
 * instances and attached to the Unity activity. Every public method hands its work to the UI
 * thread with runOnUiThread, and the package-private helpers expect to be called there. Init must
 * come first, since every other method does nothing while webView is null. Init and Destroy report
 * back to the Unity object named by receiveObjName through UnitySendMessage.
 */
package com.android.webviewplugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {
	
	/**
	 * Static, so it is created and added to the activity once and later instances add their
	 * WebViews to the same container.
	 */
	private static FrameLayout layout = null;
	private WebView webView = null;
	private String receiveObjName = "";
	
	public WebViewPlugin() {
	}
	
	/**
	 * The null check runs on the caller's thread, but the view is only created later inside the
	 * posted runnable.
	 */
	public void Init(final String receiveObjName, final boolean isUseZoom, final boolean isFullScreen, final int left, final int right, final int top, final int bottom, final String url){
		if (webView == null) {		
			final Activity unityActivity = UnityPlayer.currentActivity;
			unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView = new WebView(unityActivity);
					// Starts hidden, so the page loads in the background and appears only after
					// Show.
					webView.setVisibility(View.GONE);
					webView.setFocusable(true);
					webView.setFocusableInTouchMode(true);
					
					if(layout == null){
						layout = new FrameLayout(unityActivity);
						layout.setFocusable(true);
						layout.setFocusableInTouchMode(true);
						unityActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					}
					layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
										
					webView.setWebChromeClient(new WebChromeClient());
					webView.setWebViewClient(new WebViewClient());
			        
					WebSettings settings = webView.getSettings();
					settings.setBuiltInZoomControls(isUseZoom);
			        settings.setSupportZoom(true);
					settings.setJavaScriptEnabled(true);
					settings.setLoadWithOverviewMode(true);
					settings.setUseWideViewPort(true);
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					
					// In full-screen mode the MATCH_PARENT params from addView stay in place with
					// no margins.
					if(!isFullScreen){
						SetMargins(left, right, top, bottom);
					}
					
					SetUrl(url);
					
					// Set before the message so the later Destroy callback goes to the same Unity
					// object.
					WebViewPlugin.this.receiveObjName = receiveObjName;
					
					// webview가 init될 때 유니티 evnet를 호출한다
					UnityPlayer.UnitySendMessage(WebViewPlugin.this.receiveObjName, "ReceiveInitedFromJava", "");
				}
			});
		}
	}
	public void Destroy(){
		if(webView != null) {
			Activity unity = UnityPlayer.currentActivity;
			unity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Re-checked because an earlier posted Destroy may already have cleared the
					// view before this runnable runs.
					if (webView == null) return;
					layout.removeView(webView);
					webView.destroy();
					webView = null;
					UnityPlayer.UnitySendMessage(receiveObjName, "ReceiveLateDestroy", "");
				}
			});
		}
	}
	
	public void ChangeMargins(final int left, final int right, final int top, final int bottom){
		if(webView != null) {
			Activity unity = UnityPlayer.currentActivity;
			unity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SetMargins(left, right, top, bottom);
				}
			});
		}
	}
	
	/**
	 * Takes arguments as left, right, top, bottom and passes them to setMargins in left, top,
	 * right, bottom order, so ChangeMargins(10, 20, 30, 40) gives left 10, top 30, right 20,
	 * bottom 40.
	 */
	void SetMargins(final int left, final int right, final int top, final int bottom)
	{
		if(webView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
			params.setMargins(left, top, right, bottom);
			webView.setLayoutParams(params);
		}
	}
	
	public void ChangeUrl(final String url){
		if(webView != null) {
			Activity unity = UnityPlayer.currentActivity;
			unity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SetUrl(url);
				}
			});
		}
	}
	
	/**
	 * Must run on the UI thread, since WebView calls are made directly here.
	 */
	void SetUrl(final String url)
	{
		if(webView != null) {
			webView.loadUrl(url);
		}
	}
	
	public void Show() {
		if (webView != null) {
			Activity unity = UnityPlayer.currentActivity;
			unity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null) return;
					webView.setVisibility(View.VISIBLE);
					// Focus goes to the container first and then to the WebView, so key and touch
					// input reach the page.
					layout.requestFocus();
					webView.requestFocus();
				}
			});
		}
	}

	public void Hidden() {
		if (webView != null) {
			Activity unity = UnityPlayer.currentActivity;
			unity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null) return;
					webView.setVisibility(View.GONE);
				}
			});
		}
	}

	public void Back() {
        if(webView != null) {
	        Activity unity = UnityPlayer.currentActivity;
	        unity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	if(webView == null) return;
	            	if(webView.canGoBack()){
		                webView.goBack();
	            	}else{
	            		// With no history left, Back tears the view down, and Destroy posts a
	            		// second runnable that sends ReceiveLateDestroy.
	            		Destroy();
	            	}
	            }
	        });
        }
	}
	
	public void Forward() {
        if(webView != null) {
	        Activity unity = UnityPlayer.currentActivity;
	        unity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	if(webView == null) return;
	            	// At the newest history entry, Forward does nothing.
	            	if(webView.canGoForward())
	                webView.goForward();
	            }
	        });
        }
	}
}
