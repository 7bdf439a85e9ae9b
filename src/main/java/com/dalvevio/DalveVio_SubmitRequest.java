/*
 * Reports one DalveVio mission to the service on a background thread and tells a notifier how it
 * went. The constructor picks the test or live endpoint, each ending in the mission key, and opens
 * the app's preferences. doInBackground posts a JSON body of device id, hash, mission key, package
 * name and member id as the form field "text". onPostExecute then reads the JSON answer on the
 * main thread: a "result" of "1" marks the mission connected in preferences and calls
 * connectSuccess, and every other outcome calls connectFailure. The two phases share hasError,
 * response and StatusCode.
 */
package com.dalvevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DalveVio_SubmitRequest extends AsyncTask<String, String, Void>{
	
	/**
	 * Set by doInBackground on a failed request or an empty device id; onPostExecute then skips
	 * parsing entirely.
	 */
	private Boolean hasError = false;
	private String response;
	private String missionKey;
	private String securityKey;
	private String serviceDomain;
	private SharedPreferences preferences;
	private Context context;
	private Boolean showDebugLog = false;
	private DalveVioNotifier notifier;
	/**
	 * Stays 0 when no response arrived; it is logged only when the answer can't be parsed.
	 */
	private int StatusCode = 0;
	private String MemberID;

	public DalveVio_SubmitRequest(Context context, DalveVioNotifier notifier, Boolean isTestServer, Boolean showDebugLog, String missionKey, String securityKey, String MemberID){
		
		this.context = context;
		this.notifier = notifier;
		this.missionKey = missionKey;
		this.securityKey = securityKey;
		this.showDebugLog = showDebugLog;
		this.MemberID = MemberID;
		
		// Preferences file named after the package; the success branch writes its
		// DalveVioConnected key here.
		preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		
        if(isTestServer){
        	serviceDomain = "https://devapi.sdk-service.example/SenseApi/sdksense/" + missionKey;
        } else {
        	serviceDomain = "https://api.sdk-service.example/SenseApi/sdksense/" + missionKey;
        }
		
	}
	
	@Override
	protected Void doInBackground(String... urls) {        
		
		
		// 3 s to connect, then up to 20 s waiting for data.
		int connectionTimeout = 3000;
        int socketTimeout = 20000;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        
		HttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(serviceDomain);
		
		// Literal parts joined in order: mission "M" with key "K" gives "securityMKvalid". If
		// hashing throws, SHA1hashed stays "" and is still sent.
		String SHA1unhashed = "security" + missionKey + securityKey + "valid";
		String SHA1hashed = "";
		
        try {
			SHA1hashed = Utils.SHA1(SHA1unhashed);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		}catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
        
        
        JSONObject object = new JSONObject();
        
        try {
			object.put("imei", Utils.getDeviceID(context));
			object.put("encryption", SHA1hashed);
			object.put("missionkey", missionKey);
			object.put("packagename", context.getPackageName());
			object.put("memberid", MemberID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        
        // With an empty device id nothing is sent and the task counts as failed.
        if(!Utils.getDeviceID(context).equals("")){
            
            try {
            	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 					nameValuePairs.add(new BasicNameValuePair("text", object.toString()));

 					// The body is form-encoded as text=<JSON>, in UTF-8.
 					UrlEncodedFormEntity sending = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
 					post.setEntity(sending);

     				HttpResponse response = client.execute(post);
     				HttpEntity entity = response.getEntity();
     				// The status code is kept but not checked, so a non-200 body is still parsed
     				// below.
     				StatusCode = response.getStatusLine().getStatusCode();
     				this.response = EntityUtils.toString(entity);
     				
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                hasError = true;
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            } catch (TransformerFactoryConfigurationError e){
                e.printStackTrace();
                hasError = true;
            }
        } else {
        	hasError = true;
        	if(showDebugLog){
        		Log.e("DalveVioConnect", "Failed: No Mac Address!");
        	}
        }
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void unused){

		// Each of the three paths below ends in exactly one notifier call.
		if(!hasError){
			try {
				// A body that isn't JSON, or that lacks "result", goes to the JSONException
				// branch.
				JSONObject object = new JSONObject(response);
				
				if(object.getString("result").equals("1")){
					if(showDebugLog){
						Log.e("DalveVioConnect", "Connected to DalveVio, MissionKey + SecurityKey Accepted, Mission Accomplished");
					}
					
					// commit writes synchronously, so the mark is stored before connectSuccess
					// runs.
					preferences.edit().putString("DalveVioConnected" + missionKey, "YES").commit();
					notifier.connectSuccess();
				} else {
					// getString throws when "errormsg" is absent, so that case ends in the catch
					// branch below.
					String errorMessage = object.getString("errormsg");
					if(errorMessage != null) {
						if(showDebugLog) {
							Log.e("DalveVioConnect", "Error message: " + errorMessage);
						}
					} else{
						if(showDebugLog) {
							Log.e("DalveVioConnect", "Failed: Other Issue");
						}
					}
	        		notifier.connectFailure();
				}
			} catch (JSONException e) {
				e.printStackTrace();
		
				if(showDebugLog){
					Log.e("DalveVioConnect", "Failed: Please Check Print Stack Trace");
				}
				if(showDebugLog) {
					Log.e("DalveVioConnect", "Error Status Code: " + StatusCode);
				}
				notifier.connectFailure();
			}
		} else {
			if(showDebugLog){
    		 	Log.e("DalveVioConnect", "Failed: Please Check Print Stack Trace");
    		}
    		notifier.connectFailure();
		}

	}

}
