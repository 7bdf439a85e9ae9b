/*
 * Builds a wallet screen that lists purchasable items and opens a payment web page for the one
 * tapped. onCreate shows a placeholder layout, creates the container layout and scroller once, and
 * requests the billing list. The handler reads the shared GFUtil.retTemp response, also stores its
 * data array in LoginActivity.chargeData, and replaces the screen with a banner and one button per
 * item. Tapping a button starts WebActivity for result, and onActivityResult requests the list
 * again so the screen is rebuilt on return.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import org.json.JSONArray;

public class MycardWalletActivity extends Activity {

	private Activity _mycardActivity = null;
	private LinearLayout layout = null;
	private ScrollView 	scroller = null;
	/**
	 * Non-cancelable dialog; the handler dismisses it at the end of every message it processes, if
	 * it is showing.
	 */
	private ProgressDialog mConnectionProgressDialog = null;
	private static final int RC_WEB_RESPONSE = 1;
	
	/**
	 * Messages carry "kind" and "caseType" ints: kind 1 with caseType 1 rebuilds the list from
	 * GFUtil.retTemp, kind 2 shows the bundled "Message" text, and other combinations only reach
	 * the dialog dismissal at the end.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle data = msg.getData(); 
			int kind = data.getInt("kind");
			int caseType = data.getInt("caseType");
				
			if (kind == 1 && caseType == 1 )
			{
				try
				{
					// A response without "result" shows its top-level Message, a result Code other
					// than 1 shows result.Message, and only Code 1 builds the list; any JSON
					// exception is logged and leaves the screen unchanged.
					if (GFUtil.retTemp.has("result") == true)
					{
						if(GFUtil.retTemp.getJSONObject("result").getInt("Code")==1)
				    	{
							// Both containers are cleared because the list is rebuilt on every
							// reload; without this, buttons would pile up and adding the scroller
							// while it still has a parent throws IllegalStateException.
							layout.removeAllViews();
							scroller.removeAllViews();
							
				        	int billing_inner_banner_1 = getResources().getIdentifier("billing_inner_banner_1", "drawable", getPackageName());
				        	ImageView imageBack = new ImageView(_mycardActivity);
				        	imageBack.setImageResource(billing_inner_banner_1);
				        	imageBack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				        	imageBack.setScaleType(ScaleType.CENTER_CROP);
				        	layout.addView(imageBack);
				        	
				        	LinearLayout buttonLayout  = new LinearLayout(_mycardActivity);
				        	buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,17));
				        	buttonLayout.setOrientation(LinearLayout.VERTICAL);
				        	buttonLayout.setPadding(0, 0, 0, 0);
				        	
				        	JSONArray array = GFUtil.retTemp.getJSONArray("data");
				        	LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");

				        	for(int i=0; i<array.length(); ++i)
				        	{
				        		Button btnItem = new Button(_mycardActivity);
				        		btnItem.setTextColor(Color.parseColor("#ffffff"));
				        		// The id is the item's index in data; the click listener uses it
				        		// to pick the entry back out of GFUtil.retTemp as it stands at the
				        		// moment of the tap.
				        		btnItem.setId(i);
				        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,150);
				        		lp.setMargins(0, 10, 0, 0);
				        		btnItem.setLayoutParams(lp);
				        		btnItem.setText(array.getJSONObject(i).getString("G_Btnname"));
				        		btnItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
               				    
				                int billing_inner_btn_1 = getResources().getIdentifier("cus_billing_inner_btn_1", "drawable",  getPackageName());
				                btnItem.setBackgroundResource(billing_inner_btn_1);
				               
					        	int billing_inner_btn_1_1 = getResources().getIdentifier("billing_inner_btn_1_1", "drawable", getPackageName());
					        	
					        	// A mutable ARGB_8888 copy is needed because a decoded resource
					        	// bitmap is immutable by default and a Canvas can only draw into a
					        	// mutable bitmap.
					        	Bitmap bm = BitmapFactory.decodeResource(getResources(), billing_inner_btn_1_1).copy(Bitmap.Config.ARGB_8888, true);
	
					        	float scale = MycardWalletActivity.this.getResources().getDisplayMetrics().density; 
					        	Canvas canvas = new Canvas(bm);
					        	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					        	
					        	paint.setColor(Color.WHITE);
					        	// Text size scales with screen density: 22 pixels at density 1, 66
					        	// pixels at density 3.
					        	paint.setTextSize((int) (22 * scale));
					        	
					        	String baseText = "$" + array.getJSONObject(i).getString("G_Price");
					        				        	
					        	// Center the price text on the bitmap
					        	Rect bounds = new Rect();
					        	paint.getTextBounds(baseText, 0, baseText.length(), bounds);
					        	// x centres the text width, while y is the text baseline, so
					        	// adding the text height places the glyphs roughly mid-height; for
					        	// a 300x100 bitmap and 60x20 text bounds, x is 120 and y is 60.
					        	int x = (bm.getWidth() - bounds.width())/2;
					        	int y = (bm.getHeight() + bounds.height())/2;
					        	
					        	canvas.drawText(baseText, x, y, paint);
					        	
					        	BitmapDrawable finalImage = new BitmapDrawable(MycardWalletActivity.this.getResources(), bm);
				                // setCompoundDrawables, unlike the WithIntrinsicBounds variant,
				                // draws nothing without bounds, so these fixed 300x100 bounds both
				                // enable and scale the price image shown at the right of the
				                // button.
				                finalImage.setBounds(0, 0, 300, 100);
				                
				                btnItem.setCompoundDrawables(null, null, finalImage, null);
					        	
				        		btnItem.setOnClickListener(new OnClickListener(){
				        			
				        			
				        			@Override
									public void onClick(View v) {
				        				final View viewofbtn = v;
				        				try
				        				{
				        					_mycardActivity.runOnUiThread( new Runnable(){

				        						@Override
				        						public void run() {
				                					try
				                					{
				                						JSONArray array = GFUtil.retTemp.getJSONArray("data");
			        									// G_Price is read as a long and formatted with %d,
			        									// so a price of 150 gives price=150; item and
			        									// facextra come from this activity's own launch
			        									// extras, and product is the literal FG.
			        									String urlRequest = String.format("%s?price=%d&userid=%s&product=%s&item=%s&facextra=%s"
			        											, LoginActivity.mycardWalletUrl, array.getJSONObject(viewofbtn.getId()).getLong("G_Price"), LoginActivity.UserGameId, "FG", getIntent().getExtras().getString("item"), getIntent().getExtras().getString("facextra"));
			        									Intent intent = new Intent();
			        									intent.setClass(_mycardActivity, WebActivity.class);
			        									intent.putExtra("url", urlRequest);
			        									// Started for result so that onActivityResult can
			        									// reload the list once the web page closes.
			        									_mycardActivity.startActivityForResult(intent, RC_WEB_RESPONSE);
				                					}
				                					catch(Exception e)
				                					{
				                						Log.e("G+", e.toString());
				                						Toast.makeText(viewofbtn.getContext(), e.toString(), Toast.LENGTH_LONG).show();
				                					}
				        						}
				        					});
				        				}
				        				catch(Exception e)
				        				{
				        					Log.e("G+", e.toString());
				        				}
				        			}
				        		});
				        		
								buttonLayout.addView(btnItem);
				        	}
				        	scroller.addView(buttonLayout);
				        	
				        	layout.addView(scroller);
				        	setContentView(layout);
				    	}
						else
						{
							Toast.makeText(getApplicationContext(), GFUtil.retTemp.getJSONObject("result").getString("Message"), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), GFUtil.retTemp.getString("Message"), Toast.LENGTH_LONG).show();
					}
				}catch(Exception ex)
				{
					Log.e("G+", ex.toString());
				}
				
				
			}
			
			if (kind == 2  )
			{
				String message = data.getString("Message");
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
				
			if(mConnectionProgressDialog.isShowing()) 
            {
				mConnectionProgressDialog.dismiss();
            }
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _mycardActivity = this;
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setCancelable(false);
        
        int layout_billing_inner = getResources().getIdentifier("layout_billing_inner", "layout",  getPackageName());
        setContentView(layout_billing_inner);
        // The containers are built only when absent, so the handler can clear and refill the same
        // instances on each reload.
        if(layout == null)
        {
	        layout  = new LinearLayout(_mycardActivity);
	        layout.setOrientation(LinearLayout.VERTICAL);
		    layout.setGravity(Gravity.CENTER);
			layout.setFocusable(true);
		    layout.setFocusableInTouchMode(true);
	        
		    scroller = new ScrollView(this);
		    scroller.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,17));
        }
	    
		String content = String.format("G_Game=%s", "FG");
		// The final argument 1 is the same value the handler requires in caseType before it builds
		// the list.
		GFUtil.makeRequestToServer(handler, LoginActivity.billinglistUrl, content, 1);
        
        
    }
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only the request code is checked, so the list is reloaded whatever resultCode the web
		// page set, including a back-button return.
		if( requestCode == RC_WEB_RESPONSE)
		{				
			String content = String.format("G_Game=%s", "FG");
			GFUtil.makeRequestToServer(handler, LoginActivity.billinglistUrl, content, 1);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Derives a size from screen width: widthPixels divided by 33.5 and by scaledDensity, then
	 * truncated; 1080 pixels at scaledDensity 3 gives 1080 / 33.5 = 32.2, then / 3 = 10.7, so 10.
	 */
	public static int getFontSize(Activity activity) 
	{ 
	    DisplayMetrics dMetrics = new DisplayMetrics(); 	    	    
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);	    	    
	        
	    int value_wide = (int) (activity.getResources().getDisplayMetrics().widthPixels / 33.5f / dMetrics.scaledDensity);	    	    
	    return value_wide; 	   
	}
}
