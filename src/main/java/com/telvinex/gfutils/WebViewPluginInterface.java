/*
 * JavaScript bridge through which a page in a WebView reports back to the hosting activity.
 * addPoint stores the paid price and requests the billing list; the handler then finds the item
 * whose G_Price string equals that price and sends its G_Point value to Unity. The other methods
 * set the parent activity's result, and all but setCloseBilling then finish it.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface { 
    
	private Activity _Parent;
	/**
	 * Written by addPoint and read by the handler when the list arrives, so a second addPoint
	 * before the reply replaces the price being matched.
	 */
	private String _Price = "";
	
	final Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            
			int kind = data.getInt("kind");
			int caseType = data.getInt("caseType");
			// Only kind 1 with caseType 0, the value addPoint passes, is processed here.
			if (kind == 1 && caseType == 0 )
			{
				try
				{
					if(GFUtil.retTemp.has("result") == true)
					{
		               	if(GFUtil.retTemp.getJSONObject("result").getInt("Code")==1)
		                {
							// 取得儲值品項
							LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");
							if(LoginActivity.chargeData == null)
							{
								Log.e("G+", "沒有品項列表");
								// Returning here also skips the super.handleMessage call at the
								// end.
								return;
							}
							else
							{
								try
								{
									boolean bFind = false;
						    		for(int i=0; i<LoginActivity.chargeData.length(); ++i)
						    		{
						    			// Prices match as exact strings, so "150" does not match
						    			// "150.0"; the first match wins, and a G_Point that does
						    			// not parse as an int is only logged.
						    			if(LoginActivity.chargeData.getJSONObject(i).getString("G_Price").compareTo(_Price) == 0)
						    			{
											
											int coin = Integer.parseInt(LoginActivity.chargeData.getJSONObject(i).getString("G_Point"));
											Log.e("G+", String.format("成功入點:%d", coin));
											// The coin count goes to the Unity object
											// MyCardBilling as a decimal string.
											UnityPlayer.UnitySendMessage("MyCardBilling", "BillingResultCallback", String.format("%d", coin));
											bFind = true;
						    				break;
						    			}
						    		}
						    		if(bFind == false)
						    		{
						    			Log.e("G+", "找不到對應的正確品項,錢被吃掉了");
						    		}
								}
								catch(Exception ex)
								{
									Log.e("G+", ex.toString());
								}
								
							}
		                }
		            }
	    			else
	    			{
	    				Toast.makeText(_Parent.getApplicationContext(), "無法取得儲值品項資料", Toast.LENGTH_SHORT).show();
	    			}
		        }catch(Exception ex)
				{
					Toast.makeText(_Parent.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
					Log.e("G+", ex.toString());
				}
				
			}
            super.handleMessage(msg);
        }
    };

	public WebViewPluginInterface(Activity activity){
		
		_Parent = activity;
	}

    @JavascriptInterface
    public void showAlert(String message) {
    	Toast.makeText(_Parent.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    
    @JavascriptInterface
    public void addPoint(String price) {
    	_Price = price;
		String content = String.format("G_Game=%s", "FG");
		GFUtil.makeRequestToServer(handler, LoginActivity.billinglistUrl, content, 0);
    }
    
    @JavascriptInterface
    public void closeUI() {
    	
    	_Parent.setResult(1);
        _Parent.finish();
    }
    
    @JavascriptInterface
    public void setLogin(int resultcode, String Message, long G_SID, String G_ACC, String userGameId, String G_unique, String G_AcceptToken) {
    	
    	// Codes 1 and 2 return the login fields in a "data" Bundle with result 1; any other code
    	// only shows the message, and the activity finishes either way.
    	if(resultcode == 1 || resultcode == 2){
    		Bundle data = new Bundle();
            data.putString("G_ACC", G_ACC);
            data.putLong("G_SID", G_SID);
            data.putString("UserGameId", userGameId);
            data.putString("G_AcceptToken", G_AcceptToken);
            data.putInt("Code",resultcode);
            data.putString("Message", Message);
            
            Intent inputintent = new Intent();
            inputintent.putExtra("data", data);
            _Parent.setResult(1, inputintent);
    	}
        else
        {
        	Toast.makeText(_Parent.getApplicationContext(), Message, Toast.LENGTH_LONG).show();
        }
    	
        _Parent.finish();
    }
    
    @JavascriptInterface
    public void setCloseBilling() {
        
        // Sets the result without finishing, so the page stays open until it is closed another
        // way.
        _Parent.setResult(1);
    }
}
