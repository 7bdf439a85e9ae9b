/*
 * Shows a list of top-up amounts fetched from billinglistUrl, then a list of payment services for
 * the chosen price, and finally opens WebActivity on the chosen service's purchase URL. onCreate
 * posts the "G_Game=FG" request. The handler builds each screen from GFUtil.retTemp, replacing the
 * content view with a banner and a scrolling column of buttons whose ids are their array indexes.
 * _NowStatus records which list is showing, so Back on the service list reloads the amount list
 * instead of leaving. The local SQLite database supplies a game id when LoginActivity has none,
 * and a WebActivity result of 1 is returned to the caller.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import org.json.JSONArray;

public class BillingInnerActivity extends Activity{

	private Activity _billinginnerActivity = null;

	/**
	 * Root view built in code; it replaces the XML layout once a list arrives and is cleared and
	 * refilled for each list.
	 */
	private LinearLayout layout = null;

	private ScrollView scroller = null;

	private ProgressDialog mConnectionProgressDialog = null;

	/**
	 * 0 before any list is handled, 1 for the amount list, 2 for the service list; read by
	 * onBackPressed.
	 */
	private int _NowStatus = 0;

	//SQLite
	private SQLObj helper = null;
	/**
	 * Opened writable in onCreate and read only by getAlreadyLoginGameId.
	 */
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_billinginnerActivity = this;
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setCancelable(false);

		int layout_billing_inner = getResources().getIdentifier("layout_billing_inner", "layout", getPackageName());
		// This XML layout shows only until the first list is built, when setContentView(layout)
		// replaces it.
		setContentView(layout_billing_inner);

		if(layout == null){
			layout = new LinearLayout(_billinginnerActivity);  
			layout.setOrientation(LinearLayout.VERTICAL);  
			
			layout.setGravity(Gravity.CENTER);
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			
			scroller = new ScrollView(this);
			scroller.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17.0F));
		}

		//SQLite
		helper = new SQLObj(BillingInnerActivity.this);
		db = helper.getWritableDatabase();
		
		String content = String.format("G_Game=%s", "FG");
		// Unlike the later requests, the game parameter goes in the content argument instead of
		// the URL.
		GFUtil.makeRequestToServer(handler, LoginActivity.billinglistUrl, content, 1);

	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();

			int kind = data.getInt("kind");
			int caseType = data.getInt("caseType");

			if(kind == 1 && caseType == 1){
				// Set before parsing, so even a failed reply leaves the status at 1 and Back then
				// leaves the activity.
				_NowStatus = 1;
				
				try{
					if(GFUtil.retTemp.has("result")){
						if(GFUtil.retTemp.getJSONObject("result").getInt("Code") == 1){
							// Both containers are emptied first because they are reused across
							// lists and a ScrollView holds only one child.
							layout.removeAllViews();
							scroller.removeAllViews();
							
							int billing_inner_banner_1 = getResources().getIdentifier("billing_inner_banner_1", "drawable", getPackageName());
							ImageView img1 = new ImageView(_billinginnerActivity);
							img1.setImageResource(billing_inner_banner_1);
							img1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							img1.setScaleType(ScaleType.CENTER_CROP);  
							layout.addView(img1);
							
							LinearLayout row = new LinearLayout(_billinginnerActivity);
							
							row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17.0F));
						    row.setOrientation(LinearLayout.VERTICAL);
						    row.setPadding(0, 0, 0, 0);

							JSONArray array = GFUtil.retTemp.getJSONArray("data");
							LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");

							for(int i = 0; i < array.length(); i++){
								Button button = new Button(_billinginnerActivity);
								button.setTextColor(Color.parseColor("#ffffff"));
								// The id doubles as the index into "data", which the click
								// listener reads back through v.getId().
								button.setId(i);
								
								LayoutParams buttonParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, 150);
								buttonParams1.setMargins(0, 10, 0, 0);
								
								button.setLayoutParams(buttonParams1);
								button.setText(array.getJSONObject(i).getString("G_Btnname"));
								button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

								int billing_inner_btn_1 = getResources().getIdentifier("cus_billing_inner_btn_1", "drawable", BillingInnerActivity.this.getPackageName());
								button.setBackgroundResource(billing_inner_btn_1);
							
								int billing_inner_btn_1_1 = getResources().getIdentifier("billing_inner_btn_1_1", "drawable", getPackageName());
								
								// copy with true yields a mutable bitmap, which Canvas requires; a
								// bitmap decoded from resources is immutable.
								Bitmap bm = BitmapFactory.decodeResource(getResources(), billing_inner_btn_1_1).copy(Bitmap.Config.ARGB_8888, true);
								
								final float scale = getResources().getDisplayMetrics().density;
								
								Canvas canvas = new Canvas(bm);
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setColor(Color.WHITE);
								// Text size is 22 density-independent pixels converted to pixels,
								// e.g. 44 px at density 2.
								paint.setTextSize((int)(22 * scale));
								
								String baseText = "$" + array.getJSONObject(i).getString("G_Price");
								
								Rect bounds = new Rect();
								paint.getTextBounds(baseText, 0, baseText.length(), bounds);
								
								// Centres the price: on a 300×100 bitmap with 80×30 text bounds, x
								// = (300-80)/2 = 110 and the baseline y = (100+30)/2 = 65.
								int x = (bm.getWidth() - bounds.width())/2;
								int y = (bm.getHeight() + bounds.height())/2;
								
								canvas.drawText(baseText, x, y, paint);
								
								final BitmapDrawable finalImage = new BitmapDrawable(getResources(), bm);

								// setCompoundDrawables draws with the drawable's own bounds, so
								// they must be set for it to appear; here it is fixed at 300×100
								// px to the right of the text.
								finalImage.setBounds(0, 0, 300, 100);
								
								button.setCompoundDrawables(null, null, finalImage, null);
								button.setOnClickListener(new OnClickListener() {  
									public void onClick(View v) {    
										try{
											// Re-reads GFUtil.retTemp at click time, so it relies
											// on that reply still holding the amount list.
											JSONArray array = GFUtil.retTemp.getJSONArray("data");

											// G_Price must be an integer for %d; e.g. price 150
											// gives "…?game=FG&price=150".
											String urlRequest = String.format("%s?game=%s&price=%d", LoginActivity.billingServiceUrl, "FG", array.getJSONObject(v.getId()).getInt("G_Price"));
											GFUtil.makeRequestToServer(handler, urlRequest, "", 2);

										}catch(Exception e){
											Log.e("G+", e.toString());
										}
									}
								});  
								
								row.addView(button);
							}

							scroller.addView(row);
							layout.addView(scroller);
							
							setContentView(layout);
						}else{
							Toast.makeText(getApplicationContext(), GFUtil.retTemp.getJSONObject("result").getString("Message"), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), GFUtil.retTemp.getString("Message"), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Log.e("G+", e.toString());
				}
			}

			if(kind == 2){
				if(caseType == 2){
					// Set at the start of this branch, so Back reloads the amount list even if
					// building the service list fails.
					_NowStatus = 2;
					layout.removeAllViews();
					scroller.removeAllViews();
					
					try{
						
						int billing_inner_banner_2 = getResources().getIdentifier("billing_inner_banner_2", "drawable", getPackageName());
						ImageView img2 = new ImageView(_billinginnerActivity);
						img2.setImageResource(billing_inner_banner_2);
						img2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
						img2.setScaleType(ScaleType.CENTER_CROP);  
						layout.addView(img2);
						
						LinearLayout row = new LinearLayout(_billinginnerActivity);
						
						row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17.0F));
					    row.setOrientation(LinearLayout.VERTICAL);
					    row.setPadding(0, 0, 0, 0);

						// Service entries come from "Table", not "data".
						JSONArray array = GFUtil.retTemp.getJSONArray("Table");
						for(int i = 0; i < array.length(); i++){

							Button button = new Button(_billinginnerActivity);
							button.setId(i);
							button.setTextColor(Color.parseColor("#ffffff"));
							button.setText(array.getJSONObject(i).getString("FactoryName"));
							
							button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

							int billing_inner_btn_1 = getResources().getIdentifier("cus_billing_inner_btn_1", "drawable", BillingInnerActivity.this.getPackageName());
							button.setBackgroundResource(billing_inner_btn_1);
							
							LayoutParams buttonParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, 150);
							buttonParams1.setMargins(0, 10, 0, 0);
							
							button.setLayoutParams(buttonParams1);

							button.setOnClickListener(new OnClickListener() {  
								public void onClick(View v) {
									try{
										JSONArray array = GFUtil.retTemp.getJSONArray("Table");

										// A game id that is null, empty or the literal string
										// "null" triggers a lookup in the local database.
										if( (LoginActivity.UserGameId == null) || (LoginActivity.UserGameId.length() <= 0) || "null".equals(LoginActivity.UserGameId) ){
											LoginActivity.UserGameId = getAlreadyLoginGameId();

											// An empty string from the database passes this check;
											// only null or "null" ends the activity.
											if( (LoginActivity.UserGameId == null) || "null".equals(LoginActivity.UserGameId) ){
												Toast.makeText(getApplicationContext(), "無法取得登入資訊,請重新登入遊戲", Toast.LENGTH_LONG).show();
												finish();
												return;
											}
										}

										// Query values are inserted as they are; Price must be an
										// integer, and item and facextra come from this activity's
										// extras.
										String urlRequest = String.format("%s?serviceid=%s&price=%d&userid=%s&product=%s&item=%s&facextra=%s", LoginActivity.billingOnlineUrl, array.getJSONObject(v.getId()).getString("StoreProductServiceId"), array.getJSONObject(v.getId()).getInt("Price"), LoginActivity.UserGameId, "FG", getIntent().getExtras().getString("item"), getIntent().getExtras().getString("facextra"));

										// open web view
										Intent intent = new Intent(_billinginnerActivity, WebActivity.class);
										intent.putExtra("url", urlRequest);
										// Request code 1 matches the check in onActivityResult.
										_billinginnerActivity.startActivityForResult(intent, 1);
									}catch(Exception e){
										Log.e("G+", e.toString());
									}
								}
							});  
							
							row.addView(button);
						}  
						
						scroller.addView(row);
						layout.addView(scroller);
						setContentView(layout);
					}catch(Exception e){
						Log.e("G+", e.toString());
					}
				}else{
					String message = data.getString("Message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			}

			// Runs after every message, whichever branch was taken.
			if(mConnectionProgressDialog.isShowing()){
				mConnectionProgressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			if(resultCode == 1){
				// success case
				setResult(1);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed(){

		// Status 2 requests the amount list again; its handler branch sets the status back to 1,
		// so a second Back leaves.
		if(_NowStatus == 2){
			String content = String.format("G_Game=%s", "FG");
			GFUtil.makeRequestToServer(handler, LoginActivity.billinglistUrl, content, 1);
		}else{
			super.onBackPressed();
		}

	}

	private String getAlreadyLoginGameId()
	{
		// Each row's G_GameId overwrites the previous one, so the last row returned wins; no rows
		// gives null.
		Cursor c = db.rawQuery("select G_GameId from game_login where G_Game=?", new String[] {"FG"});

		int rows_num = c.getCount();
		String G_GameId = null;

		if (rows_num != 0) {
			c.moveToFirst();
			for (int i = 0; i < rows_num; i++){
				G_GameId = c.getString(0);
				c.moveToNext();
			}

			c.close();
			return G_GameId;
		} else{

			c.close();
			return null;
		}
	}

	/**
	 * Screen width in pixels divided by 33.5 and by scaledDensity, truncated: e.g. 1080 px at
	 * scaledDensity 3 gives 1080/33.5/3 ≈ 10.7, returned as 10.
	 */
	public static int getFontSize(Activity targetActivity) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		targetActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		int valueWide = (int) (targetActivity.getResources().getDisplayMetrics().widthPixels / 33.5F / dMetrics.scaledDensity);

		return valueWide;
	}

}
