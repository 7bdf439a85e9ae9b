/*
 * Walks the gfutils billing screens as a signed-in member. BillingActivity offers three ways to
 * pay, BillingInnerActivity lists items and then the payment providers for the chosen item's
 * price, and MycardWalletActivity lists items and pays at once; each path ends by starting
 * WebActivity on a payment URL built from the member's game id and the extras the game passed in.
 * Screens build their buttons only after server replies arrive, so the tests poll with
 * UnityMessages.until and find buttons by walking the view tree rather than by id.
 */
package com.telvinex.gfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The item button labels the screens are expected to show, in this order.
	 */
	private static final List<String> ITEMS = Arrays.asList("100 gems", "550 gems", "1200 gems");
	/**
	 * The game's launch intent; item and facextra are expected to reach the payment URLs and the
	 * next screens unchanged, as item=gems and facextra=order-9 below.
	 */
	private final Intent game = new Intent().putExtra("item", "gems").putExtra("facextra", "order-9");

	@Before
	public void signedIn() throws Exception {
		StandInServer.start();
		// UserGameId is static, so it is cleared before signing in again to keep a member from one
		// test out of the next; the sign-in leaves it at FG-1234.
		LoginActivity.UserGameId = null;
		SignInAndBridgeTest.signIn(1, "FG-1234");
	}

	/**
	 * Depth-first walk that collects Buttons in child order without looking inside a Button; the
	 * index-based clicks below rely on this order matching the on-screen list.
	 */
	private static void buttons(View view, List<Button> found) {
		if (view instanceof Button)
			found.add((Button) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), found);
	}

	private static List<Button> buttons(Activity activity) {
		List<Button> found = new ArrayList<Button>();
		buttons(activity.findViewById(android.R.id.content), found);
		return found;
	}

	private static List<String> labels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		for (Button button : buttons(activity))
			labels.add(button.getText().toString());
		return labels;
	}

	private static void click(Activity activity, String name) {
		activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
	}

	// waits for the activity to start the next screen
	private static Intent nextScreen(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so the one-element
		// array lets the lambda hand out the intent it found instead of losing it.
		UnityMessages.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void billingMenuRefusesWhenNobodyIsSignedIn() {
		// With nobody signed in, the menu finishes as soon as it is created and shows the refusal
		// text as a toast instead of opening.
		LoginActivity.UserGameId = null;
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, game).setup().get();
		assertTrue(billing.isFinishing());
		assertEquals("尚未登入無法使用儲值功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void billingMenuOpensEachWayToPay() throws Exception {
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, game).setup().get();
		click(billing, "button");
		Intent web = nextScreen(billing);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		// The point-pay URL is the server's reply turned into a query: facId FG, facMemId FG-1234,
		// then a 40-hex-digit hash (a SHA-1 is 20 bytes), tradeType 1 and an authCode of 16 hex
		// digits.
		assertTrue(url, url.startsWith("http://billing.gfutils.example/PointPay?facId=FG&facMemId=FG-1234&hash="));
		assertTrue(url, url.matches(".*&hash=[0-9a-f]{40}&tradeType=1&authCode=[0-9a-f]{16}"));

		click(billing, "button2");
		Intent inner = nextScreen(billing);
		// The inner billing screen is handed facextra and the wallet screen is handed item, both
		// taken from the launch intent.
		assertEquals(BillingInnerActivity.class.getName(), inner.getComponent().getClassName());
		assertEquals("order-9", inner.getStringExtra("facextra"));
		click(billing, "button3");
		Intent wallet = nextScreen(billing);
		assertEquals(MycardWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("gems", wallet.getStringExtra("item"));
	}

	@Test
	public void itemBillingListsItemsThenProvidersThenPays() throws Exception {
		final BillingInnerActivity inner = Robolectric.buildActivity(BillingInnerActivity.class, game).setup().get();
		// Clicking the second item, 550 gems, replaces the item buttons with the payment providers
		// for that item's price.
		UnityMessages.until(() -> labels(inner).equals(ITEMS));
		buttons(inner).get(1).performClick();
		UnityMessages.until(() -> labels(inner).equals(Arrays.asList("MyCard card", "Telecom bill")));
		// Picking the second provider, Telecom bill, builds a BillingOnline URL whose serviceid is
		// the provider's service prefix plus the price, TELBILL followed by 150 here, then price,
		// member id, product and the launch extras.
		buttons(inner).get(1).performClick();
		Intent web = shadowOf(inner).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://billing.gfutils.example/BillingOnline?serviceid=TELBILL150&price=150&userid=FG-1234&product=FG&item=gems&facextra=order-9", web.getStringExtra("url"));

		// Back from the provider list returns to the item list; the screen itself stays open.
		inner.onBackPressed();
		UnityMessages.until(() -> labels(inner).equals(ITEMS));
		assertTrue(!inner.isFinishing());

		// A result of 1 from the payment page finishes the screen and passes 1 on as its own
		// result.
		shadowOf(inner).receiveResult(web, 1, null);
		assertTrue(inner.isFinishing());
		assertEquals(1, shadowOf(inner).getResultCode());
	}

	@Test
	public void itemBillingTakesTheStoredGameIdWhenNoneIsKept() throws Exception {
		// An empty, not null, UserGameId makes the screen use the game id stored at sign-in, and
		// that id is then written back to UserGameId.
		LoginActivity.UserGameId = "";
		final BillingInnerActivity inner = Robolectric.buildActivity(BillingInnerActivity.class, game).setup().get();
		UnityMessages.until(() -> labels(inner).equals(ITEMS));
		buttons(inner).get(0).performClick();
		// Any two provider buttons will do here; the first one is picked.
		UnityMessages.until(() -> labels(inner).size() == 2);
		buttons(inner).get(0).performClick();
		assertTrue(shadowOf(inner).getNextStartedActivity().getStringExtra("url").contains("&userid=FG-1234&"));
		assertEquals("FG-1234", LoginActivity.UserGameId);
	}

	@Test
	public void walletBillingListsItemsAndPays() throws Exception {
		// The wallet screen has no provider step: picking the first item goes straight to a
		// MycardWallet URL carrying that item's price, 30 here.
		final MycardWalletActivity wallet = Robolectric.buildActivity(MycardWalletActivity.class, game).setup().get();
		UnityMessages.until(() -> labels(wallet).equals(ITEMS));
		buttons(wallet).get(0).performClick();
		Intent web = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://billing.gfutils.example/MycardWallet?price=30&userid=FG-1234&product=FG&item=gems&facextra=order-9", web.getStringExtra("url"));
	}
}
