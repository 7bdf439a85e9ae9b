package com.telvinex.gfutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GFUtil {

	// the last answer of the server, read by the handlers
	public static JSONObject retTemp = new JSONObject();

	// POSTs the form content when there is one, else GETs the url, on a worker thread;
	// the handler gets "kind" (1 after a POST, 2 after a GET), "caseType", "Code" and "Message"
	public static void makeRequestToServer(final Handler handler, final String url, final String content, final int caseType) {
		new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				try {
					HttpUriRequest request;
					if (content != null && content.length() > 0) {
						HttpPost post = new HttpPost(url);
						StringEntity entity = new StringEntity(content, "UTF-8");
						entity.setContentType("application/x-www-form-urlencoded");
						post.setEntity(entity);
						request = post;
						data.putInt("kind", 1);
					} else {
						request = new HttpGet(url);
						data.putInt("kind", 2);
					}
					HttpResponse response = new DefaultHttpClient().execute(request);
					retTemp = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					data.putInt("caseType", caseType);
					data.putInt("Code", retTemp.optInt("Code"));
					data.putString("Message", retTemp.optString("Message"));
				} catch (Exception e) {
					Log.e("G+", e.toString());
					data.putInt("kind", 2);
					data.putInt("caseType", -1);
					data.putString("Message", e.toString());
				}
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
