/*
 * Shows licence text fetched from a server in a scrollable view and lets the user close the
 * screen. onCreate inflates the layout, sends a request carrying the "kind" extra, disables
 * button1 and picks the orientation. The handler later receives the response body under the
 * "Message" key, renders it as HTML with clickable links and enables button1. Both buttons only
 * finish the activity, so button1 cannot close the screen until the text has arrived.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LicenceActivity extends Activity {
	
	/**
	 * Static reference set in onCreate; the handler looks up button1 through it rather than
	 * through its own activity.
	 */
	private static Activity _licenceActivity = null;
	final Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String Content = data.getString("Message");
            
            int textview1 = getResources().getIdentifier("textview1", "id",  getPackageName());
        	TextView view1 = (TextView)findViewById(textview1);
        	view1.setTextColor(Color.parseColor("#ffffff"));
        	view1.setLinksClickable(true);
        	view1.setLinkTextColor(Color.parseColor("#e52f45"));
        	// The content is parsed as HTML, so tags and links in the server text are rendered
        	// rather than shown raw, and the view is reset to the top after setting it.
        	view1.setText(Html.fromHtml(Content));
        	view1.setVerticalScrollBarEnabled(true);
        	view1.setMovementMethod(new ScrollingMovementMethod());
        	view1.scrollTo(0, 0);
        	
        	int button1 = getResources().getIdentifier("button1", "id",  getPackageName());
        	Button btn1 = (Button)_licenceActivity.findViewById(button1);
        	btn1.setEnabled(true);
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _licenceActivity = this;
        
        int layout_licence = getResources().getIdentifier("layout_licence", "layout",  getPackageName());
        setContentView(layout_licence);
        
        String kind = getIntent().getExtras().getString("kind");
        
        try {
        	String G_Game = "FG";
        	String content = String.format("G_Game=%s&kind=%s", G_Game, kind);
        	// Any exception while sending is only logged, and button1 then stays disabled, leaving
        	// button2 as the way out.
        	GFUtil.makeRequestToServer(handler, LoginActivity.licenceUrl, content, 1);
		} catch (Exception e) {
			Log.e("G+", e.toString());
		} 
        
        int button1 = getResources().getIdentifier("button1", "id",  getPackageName());
        int button2 = getResources().getIdentifier("button2", "id",  getPackageName());
        
        Button btn1 = (Button)findViewById(button1);
        btn1.setEnabled(false);
        btn1.setOnClickListener(new Button.OnClickListener() {  
        	  public void onClick(View v)  
        	  {
        		  finish();
        	  }  
        });
    	
        Button btn2 = (Button)findViewById(button2);
        btn2.setOnClickListener(new Button.OnClickListener() {  
        	  public void onClick(View v)  
        	  {
        		  finish();
        	  }  
        });
        // Orientation values 0, 1 and 2 give landscape and anything else gives reverse landscape;
        // for example 3 gives reverse landscape, and a missing extra reads as 0 and gives
        // landscape.
        if(getIntent().getExtras().getInt("orientation") == 0 ||
        		getIntent().getExtras().getInt("orientation") == 1 ||
        		getIntent().getExtras().getInt("orientation") == 2 )
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        }
        else
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
        }
    }
	
    
}
