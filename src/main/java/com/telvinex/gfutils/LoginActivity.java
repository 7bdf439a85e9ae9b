/*
 * Runs the sign-in: on creation it opens WebActivity on the login url and waits for its result. A
 * result code of 1 with an intent carries a "data" bundle; its UserGameId is kept in the static
 * field and saved as the game_login row for G_Game "FG", and that intent becomes this activity's
 * result. It finishes after any result, so a failed sign-in leaves the default result.
 */
package com.telvinex.gfutils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONArray;

public class LoginActivity extends Activity {

	/**
	 * Null until a sign-in succeeds; static, so other screens read it without a reference to this
	 * activity.
	 */
	public static String UserGameId = null;
	public static JSONArray chargeData = null;

	/**
	 * Each url below is built from serverUrl once, when the class loads; changing serverUrl later
	 * leaves them as they were.
	 */
	static String serverUrl = "http://billing.gfutils.example";
	public static String loginUrl = serverUrl + "/Login";
	public static String billinglistUrl = serverUrl + "/BillingList";
	public static String billingPointUrl = serverUrl + "/BillingPoint";
	public static String billingServiceUrl = serverUrl + "/BillingService";
	public static String billingOnlineUrl = serverUrl + "/BillingOnline";
	public static String mycardWalletUrl = serverUrl + "/MycardWallet";
	public static String licenceUrl = serverUrl + "/Licence";

	private static final int RC_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the login page calls setLogin(...) on the bridge, which returns the "data" Bundle
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", loginUrl);
		startActivityForResult(intent, RC_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_LOGIN && resultCode == 1 && data != null) {
			Bundle login = data.getBundleExtra("data");
			UserGameId = login.getString("UserGameId");

			SQLiteDatabase db = new SQLObj(this).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("G_Game", "FG");
			values.put("G_GameId", UserGameId);
			// replace on the G_Game primary key overwrites the earlier "FG" row instead of adding
			// a second one.
			db.replace("game_login", null, values);
			db.close();

			setResult(1, data);
		}
		finish();
	}
}
