/*
 * Hosts a WebViewPlugin that loads the URL passed in the "url" extra, such as the payment page the
 * wallet screen opens.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.os.Bundle;

public class WebActivity extends Activity {
	private WebViewPlugin web = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int layout_web = getResources().getIdentifier("layout_web", "layout",  getPackageName());
        setContentView(layout_web);
        
        web = new WebViewPlugin();
        web.Init("gfutils", this);
        
        web.LoadURL(getIntent().getExtras().getString("url"));
        web.SetVisibility(true);
        
    }
	
	@Override
	public void onBackPressed() {
		// Back steps through web history first and only closes the activity when no history is
		// left.
		if(web.GetWebView().canGoBack())
    		web.GetWebView().goBack();
    	else
    		super.onBackPressed();
	}
}
