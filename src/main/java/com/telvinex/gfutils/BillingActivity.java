/*
 * Gates the top-up screen on a logged-in game id and offers three buttons. One sends a
 * point-billing request whose reply arrives in the handler; the other two open
 * BillingInnerActivity and MycardWalletActivity, passing on the caller's "item" and "facextra"
 * extras. The handler reads the latest server reply from GFUtil.retTemp and acts on the "kind" and
 * "caseType" ints in the message bundle. It either stores charge data and requests again, opens
 * WebActivity with a URL built from the reply, or shows the reply's message. A result code of 1
 * from an RC_INNER_REQUEST child is passed back to this activity's caller as result 1.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class BillingActivity extends Activity implements View.OnClickListener {

	/**
	 * Reference to this activity, used to start child activities from inside the handler and the
	 * Runnables, where this would name the inner object.
	 */
	private Activity _billingActivity = null;

	private ProgressDialog mConnectionProgressDialog = null;

	/**
	 * Used for both BillingInnerActivity and WebActivity launches; it is the only request code
	 * checked in onActivityResult.
	 */
	private static final int RC_INNER_REQUEST = 1;

	/**
	 * Results coming back with this code are ignored by onActivityResult.
	 */
	private static final int RC_MYCARDWALLET_WEB = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in game id the activity shows a toast and finishes, so no layout or
		// listeners are set up.
		if(LoginActivity.UserGameId == null){
			Toast.makeText(getApplicationContext(), "尚未登入無法使用儲值功能", Toast.LENGTH_SHORT).show();
	    	finish();
		}else{
			_billingActivity = this;

			mConnectionProgressDialog = new ProgressDialog(this);
			mConnectionProgressDialog.setCancelable(false);

			// Layout and button ids are resolved by name against the running package;
			// getIdentifier yields 0 when a name is missing, and findViewById then returns null.
			int layout_billing = getResources().getIdentifier("layout_billing", "layout", getPackageName());
			setContentView(layout_billing);

			int button_id1 = getResources().getIdentifier("button", "id", getPackageName());	
			Button button1 = (Button) findViewById(button_id1);
			button1.setOnClickListener(this);

			int button_id2 = getResources().getIdentifier("button2", "id", getPackageName());
			Button button2 = (Button) findViewById(button_id2);
			button2.setOnClickListener(this);

			int button_id3 = getResources().getIdentifier("button3", "id", getPackageName());
			Button button3 = (Button) findViewById(button_id3);
			button3.setOnClickListener(this);
		}
	}

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			int kind = data.getInt("kind");
			int caseType = data.getInt("caseType");

			// On a success Code of 1, the reply's "data" array is kept in LoginActivity.chargeData
			// and the same point-billing request as button one is sent again.
			if(kind == 1 && caseType == 0){
				try{
					if(GFUtil.retTemp.has("result")){
						if(GFUtil.retTemp.getJSONObject("result").getInt("Code") == 1){
							LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");

							// For example, base URL B, game id 42 and facextra x give
							// "B?userid=42&product=FG&facextra=x".
							String urlRequest = String.format("%s?userid=%s&product=%s&facextra=%s", LoginActivity.billingPointUrl, LoginActivity.UserGameId, "FG", getIntent().getExtras().getString("facextra"));
							GFUtil.makeRequestToServer(handler, urlRequest, "", 1);
						}
					}else{
						Toast.makeText(getApplicationContext(), "無法取得儲值品項資料", Toast.LENGTH_SHORT).show();
					}

				}catch(Exception ex){
					Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
					Log.e("G+", ex.toString());
				}
			}

			// Any kind 2 message other than caseType 1 is treated as a failure whose text is in
			// the bundle's "Message".
			if(kind == 2){
				if(caseType == 1){
					try{
						// open web view
						Intent intent = new Intent(_billingActivity, WebActivity.class);
						// Appends the reply's facId, facMemId, hash, tradeType and authCode to its
						// "url" value; a missing key throws JSONException, which is caught below
						// and shown as a toast.
						intent.putExtra("url", GFUtil.retTemp.getString("url") + "?facId=" + GFUtil.retTemp.getString("facId") + "&facMemId=" + GFUtil.retTemp.getString("facMemId") + "&hash=" + GFUtil.retTemp.getString("hash") + "&tradeType=" + GFUtil.retTemp.getString("tradeType") + "&authCode=" + GFUtil.retTemp.getString("authCode"));

						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}catch(Exception ex){
						Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
						Log.e("G+", ex.toString());
					}
				}else{
					String message = data.getString("Message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			}

			// Runs for every message, whichever branch was taken.
			if(mConnectionProgressDialog.isShowing()){
				mConnectionProgressDialog.dismiss();
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {

		// Ids are looked up again on each click because they are not kept in fields.
		int button_id1 = getResources().getIdentifier("button", "id", getPackageName());
		int button_id2 = getResources().getIdentifier("button2", "id", getPackageName());
		int button_id3 = getResources().getIdentifier("button3", "id", getPackageName());

		if (v.getId() == button_id1) {
			String urlRequest = String.format("%s?userid=%s&product=%s&facextra=%s", LoginActivity.billingPointUrl, LoginActivity.UserGameId, "FG", getIntent().getExtras().getString("facextra"));
			GFUtil.makeRequestToServer(handler, urlRequest, "", 1);

		} else if (v.getId() == button_id2) {
			_billingActivity.runOnUiThread(new Runnable(){
				public void run() {
					Intent intent = new Intent(_billingActivity, BillingInnerActivity.class);

					intent.putExtra("item", getIntent().getExtras().getString("item"));
					intent.putExtra("facextra", getIntent().getExtras().getString("facextra"));
					_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
				}
			});
		} else if (v.getId() == button_id3) {
			_billingActivity.runOnUiThread(new Runnable(){
				public void run() {
					Intent intent = new Intent(_billingActivity, MycardWalletActivity.class);

					intent.putExtra("item", getIntent().getExtras().getString("item"));
					intent.putExtra("facextra", getIntent().getExtras().getString("facextra"));
					_billingActivity.startActivityForResult(intent, RC_MYCARDWALLET_WEB);
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RC_INNER_REQUEST with result code 1 ends this screen; any other code or result
		// leaves it open.
		if(requestCode == RC_INNER_REQUEST){

			if(resultCode == 1){
				// success case
				setResult(1);
				finish();	
			}
		}
	}
}
