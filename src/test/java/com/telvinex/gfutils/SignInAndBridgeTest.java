/*
 * Covers sign-in and the JavaScript bridge that WebActivity gives its page under the name gfutils.
 * LoginActivity starts WebActivity on loginUrl; the page's setLogin call on the bridge finishes
 * WebActivity with a result, which LoginActivity then receives and uses to keep the game id in the
 * static UserGameId and in the game_login table. The helpers are static so BillingTest can sign in
 * the same way.
 */
package com.telvinex.gfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInAndBridgeTest {

	@Before
	public void signedOut() throws Exception {
		StandInServer.start();
		LoginActivity.UserGameId = null;
	}

	// the page's bridge in a WebActivity, as its JavaScript sees it
	static WebViewPluginInterface bridgeOf(Activity web) {
		ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
		WebView view = (WebView) content.getChildAt(content.getChildCount() - 1);
		// The WebView is taken as the last child of the content view; this check makes sure it
		// loaded the url extra before its bridge is used.
		assertEquals(web.getIntent().getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		return (WebViewPluginInterface) shadowOf(view).getJavascriptInterface("gfutils");
	}

	// signs in through the login page; returns what LoginActivity got back
	static LoginActivity signIn(int code, String gameId) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// LoginActivity opens the login page as soon as it starts, so the page's intent is the
		// next one it started.
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(LoginActivity.loginUrl, page.getStringExtra("url"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// The call the page's script makes after a sign-in; code 1 signs the member in and 0
		// refuses, as the tests below show.
		bridgeOf(web).setLogin(code, "Sign-in message", 77L, "player", gameId, "unique", "token");
		assertTrue(web.isFinishing());
		ShadowActivity result = shadowOf(web);
		// Robolectric does not hand results from one activity to another by itself, so
		// WebActivity's result code and intent are delivered to LoginActivity by hand.
		shadowOf(login).receiveResult(page, result.getResultCode(), result.getResultIntent());
		return login;
	}

	private static String storedGameId(Activity activity) {
		// Reads the game id stored for game FG through the app's own SQLObj helper; null when no
		// row exists.
		Cursor c = new SQLObj(activity).getReadableDatabase().rawQuery("select G_GameId from game_login where G_Game=?", new String[] {"FG"});
		String id = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return id;
	}

	@Test
	public void signInKeepsAndStoresTheGameId() {
		LoginActivity login = signIn(1, "FG-1234");
		assertEquals("FG-1234", LoginActivity.UserGameId);
		assertEquals("FG-1234", storedGameId(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedSignInSignsNobodyIn() {
		// A refused sign-in keeps nobody, stores nothing and shows the page's message as a toast.
		LoginActivity login = signIn(0, "FG-1234");
		assertNull(LoginActivity.UserGameId);
		assertNull(storedGameId(login));
		assertEquals("Sign-in message", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addPointGivesUnityThePointsOfThatPrice() throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "http://billing.gfutils.example/BillingOnline")).setup().get();
		WebViewPluginInterface bridge = bridgeOf(web);
		// A price of 31 gives Unity nothing, while 150 makes the bridge send 550 to
		// MyCardBilling's BillingResultCallback, and only that one message.
		bridge.addPoint("31");
		UnityMessages.settle();
		assertTrue(UnityMessages.all().isEmpty());
		bridge.addPoint("150");
		UnityMessages.await("MyCardBilling BillingResultCallback 550");
		assertEquals(1, UnityMessages.all().size());
	}

	@Test
	public void closeUIEndsThePageWithResultOne() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "http://billing.gfutils.example/BillingOnline")).setup().get();
		// closeUI finishes the page with result code 1, the same code that makes
		// BillingInnerActivity finish in BillingTest.
		bridgeOf(web).closeUI();
		assertTrue(web.isFinishing());
		assertEquals(1, shadowOf(web).getResultCode());
	}
}
