package com.velbetix.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class VelbetixHttpConnet {
	public static short ERROR_CODE_CANNOT_CONNECT_SERVER = 1002;

	public short responseCode = -1;
	
	public VelbetixHttpConnet() {
	}
	
	public String connectToURL(final String url, final String parameter) {
		String responseData = null;
		try {
			String connStr = (url + parameter).replaceAll(" ", "%20");
			// create HttpGet Object
			HttpGet httpreq = new HttpGet(connStr);
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 30000;
			
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpreq);

			if (httpResponse != null) {
				responseCode = (short) httpResponse.getStatusLine().getStatusCode();
				responseData = EntityUtils.toString(httpResponse.getEntity());
			} else {
				responseCode = ERROR_CODE_CANNOT_CONNECT_SERVER;
			}

		} catch (IOException e) {
			responseCode = ERROR_CODE_CANNOT_CONNECT_SERVER;
			Log.v("HTTPCONNET", "IOException = " + e);
		} catch (IllegalStateException e) {
			Log.v("HTTPCONNET", "IllegalStateException = " + e);
		}

		return responseData;
	}
	
	public HttpResponse connectToURLForImage(final String url, final String parameter) {
		HttpResponse httpResponse = null; 
		
		try
        {
            String connStr = (url + parameter).replaceAll(" ", "%20");
            HttpGet httpreq = new HttpGet(connStr);
         
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;

            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // create HttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            
            httpResponse = httpClient.execute(httpreq);
        }
        catch(Exception ex)
        {
            System.out.println("Exception: "+ ex.toString());
        }
		return httpResponse;
	}

	public static boolean checkInternetConnection(final Context context) { 
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(); 
		if (activeNetworkInfo != null 
				&& activeNetworkInfo.isConnected()) 
		{ 
			return activeNetworkInfo.isConnected(); 
		} 
		return false; 
	}
}
