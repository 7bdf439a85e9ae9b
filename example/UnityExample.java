// The example: plays Unity's part once, as a game script would, under Robolectric (the Android host here),
// with the stand-in server up. It is not a test: it asserts nothing and only prints what Unity receives
// and which screens open. Run it with: mvn -q -Pexample test
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.mobirixplugin.MainActivity;
import com.android.mobirixplugin.MobirixPlugin;
import com.android.webviewplugin.WebViewPlugin;
import com.dalvevio.DalveVio_Unity;
import com.dalvevio.Utils;
import com.telvinex.gfutils.BillingActivity;
import com.telvinex.gfutils.BillingInnerActivity;
import com.telvinex.gfutils.LicenceActivity;
import com.telvinex.gfutils.LoginActivity;
import com.telvinex.gfutils.WebActivity;
import com.velbetix.action.VelbetixEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	/**
	 * The activity that plays Unity's current activity; step() reads the screens it started, and
	 * settings and preferences go through it.
	 */
	private Activity game;
	/**
	 * How many "Unity" log entries step() has already printed, so each is printed once.
	 */
	private int seen = 0;
	/**
	 * How many StandInServer.received entries step() has already printed.
	 */
	private int served = 0;

	@Test
	public void playUnitysPart() throws Exception {
		// Started before any plugin call, so requests made by worker threads find it.
		StandInServer.start();
		// Set up first because the plugin calls below start their screens from it, and step()
		// reads those intents from its shadow.
		game = Robolectric.setupActivity(MainActivity.class);
		step("Unity starts " + game.getClass().getName());

		MobirixPlugin.CallHome();
		step("MobirixPlugin.CallHome()");
		MobirixPlugin.CallShop();
		step("MobirixPlugin.CallShop()");

		WebViewPlugin web = new WebViewPlugin();
		web.Init("WebViewObject", true, false, 10, 10, 50, 10, "http://page.example/news");
		web.Show();
		web.ChangeUrl("http://page.example/event");
		web.ChangeMargins(0, 0, 100, 0);
		web.Back();
		web.Forward();
		web.Hidden();
		web.Destroy();
		step("WebViewPlugin Init, Show, ChangeUrl, ChangeMargins, Back, Forward, Hidden, Destroy");

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Makes the shadow connectivity manager report a connected wifi network; the broadcast
		// then reaches receivers for CONNECTIVITY_ACTION when step() idles the main looper.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		step("the network changes to wifi");

		// a device has these settings; Robolectric's starts without them
		Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		// brightness() reads SCREEN_BRIGHTNESS back, so both printed system values start from this
		// 120.
		Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Unity calls these package-private statics through JNI, which ignores Java's access rules
		Class<?> setting = Class.forName("com.calsavan.settings.DeviceSetting");
		// getDeclaredMethod needs the exact primitive parameter classes; 200 and 0.8f are boxed
		// and unboxed again by invoke.
		call(setting, "SetGameWindowLight", new Class<?>[] {int.class, float.class}, 200, 0.8f);
		// Prints both the system setting and the window's own screenBrightness, so the effect of
		// each call shows.
		say("brightness set: system " + brightness() + ", window " + game.getWindow().getAttributes().screenBrightness);
		call(setting, "RecoveryWindowBright", new Class<?>[0]);
		call(setting, "RecoveryAppBright", new Class<?>[0]);
		say("brightness recovered: system " + brightness() + ", window " + game.getWindow().getAttributes().screenBrightness);

		// Its output goes to the "DalveVioConnect" tag, which step() doesn't print, so it is read
		// from ShadowLog here.
		DalveVio_Unity.testConnection();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalveVioConnect"))
			say("DalveVio log: " + item.msg);

		// the user grants the permissions, and another app has written the mission's verify file
		shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE", "android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
		// The verify file is DalveVio/data/mission<SHA1 of the mission key>.dat under external
		// storage, written before the connect call reads it.
		File dir = new File(Environment.getExternalStorageDirectory(), "DalveVio/data");
		dir.mkdirs();
		Files.write(new File(dir, "mission" + Utils.SHA1("DV-MISSION-0001") + ".dat").toPath(), "member-42".getBytes());
		DalveVio_Unity.Unity_Connect_To_DalveVio("DV-MISSION-0001", "7f3c9a21e8b4", "false", "MissionHandler");
		// The request runs on a worker thread; waiting lets it finish and its result reach the
		// main looper.
		awaitWorkers();
		step("DalveVio_Unity.Unity_Connect_To_DalveVio(\"DV-MISSION-0001\", ...)");
		// On success DalveVio_SubmitRequest stores DalveVioConnected plus the mission key as
		// "YES"; this second call with the same key shows what follows that.
		DalveVio_Unity.Unity_Connect_To_DalveVio("DV-MISSION-0001", "7f3c9a21e8b4", "false", "MissionHandler");
		awaitWorkers();
		step("the same mission again (refused, nothing is sent)");

		// gfutils: the game opens the sign-in; the user signs in on the page, whose script calls the bridge
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// LoginActivity.onCreate started WebActivity for a result; this is that intent, with its
		// "url" extra.
		Intent page = shadowOf(login).getNextStartedActivity();
		say("LoginActivity opens " + page.getComponent().getClassName() + " url=" + page.getStringExtra("url"));
		// Built from the very same intent, so the page gets the login url.
		WebActivity loginPage = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// Method.invoke passes these boxed values on as they are, so each must fit the bridge
		// method's parameter types.
		bridge(loginPage, "setLogin", 1, "OK", 1L, "player", "FG-player", "player", "token-player");
		// Hands WebActivity's result back to LoginActivity.onActivityResult, which needs code 1
		// and a "data" bundle to set UserGameId.
		shadowOf(login).receiveResult(page, shadowOf(loginPage).getResultCode(), shadowOf(loginPage).getResultIntent());
		say("  signed in: LoginActivity.UserGameId = " + LoginActivity.UserGameId);

		LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class,
				new Intent().putExtra("kind", "1").putExtra("orientation", 0)).setup().get();
		// The licence text arrives from a worker thread, so the view is read only after waiting.
		awaitWorkers();
		step("LicenceActivity asks for the licence text");
		// Ids are found by name at runtime; newlines are replaced so the text prints on one line.
		say("LicenceActivity shows: " + ((TextView) licence.findViewById(id(licence, "textview1"))).getText().toString().trim().replace("\n", " / ")
				+ " [button1 enabled: " + licence.findViewById(id(licence, "button1")).isEnabled() + "]");

		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class,
				new Intent().putExtra("item", "gems").putExtra("facextra", "order-1")).setup().get();
		say("BillingActivity shows: " + labels(billing.findViewById(android.R.id.content)));
		// The click starts BillingInnerActivity, read from the billing activity's shadow on the
		// next line.
		billing.findViewById(id(billing, "button2")).performClick();
		Intent inner = shadowOf(billing).getNextStartedActivity();
		say("  button2 opens " + inner.getComponent().getClassName());
		Activity items = Robolectric.buildActivity(BillingInnerActivity.class, inner).setup().get();
		awaitWorkers();
		step("BillingInnerActivity asks for the items");
		say("BillingInnerActivity shows the items: " + labels(items.findViewById(android.R.id.content)));

		// Velbetix: one campaign event; the device has its ANDROID_ID, and the network permission is granted too
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// With this, all four permissions velbetixCheckDevice asks for are granted; the earlier
		// grant covered INTERNET, READ_PHONE_STATE and ACCESS_WIFI_STATE.
		shadowOf(game.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		new VelbetixEvent(game, "CAMPAIGN-7", "0.25", "1.5");
		// The chain hops between worker threads and main-looper messages, so the repeated
		// sleep-and-idle rounds let each step start the next.
		awaitWorkers();
		step("new VelbetixEvent(game, \"CAMPAIGN-7\", \"0.25\", \"1.5\")");
		// A TreeMap prints the stored keys in sorted order.
		say("  velbetix_settings: " + new java.util.TreeMap<String, Object>(game.getSharedPreferences(VelbetixEvent.velbetix_data, 0).getAll()));
	}

	/**
	 * Collects button texts depth-first: a layout holding buttons "Buy" and "Back" gives
	 * "[Buy][Back]"; views that are neither a Button nor a ViewGroup add "".
	 */
	private static String labels(View view) {
		if (view instanceof Button)
			return "[" + ((Button) view).getText() + "]";
		String labels = "";
		// The instanceof test is in the loop condition, so a view that isn't a group yields no
		// children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			labels += labels(((ViewGroup) view).getChildAt(i));
		return labels;
	}

	/**
	 * getIdentifier returns 0 when no id of that name exists.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	// what a page's script does: calls a method of the JS bridge that WebActivity gave its web view
	private static void bridge(Activity web, String method, Object... args) throws Exception {
		// Takes the last child of the content frame as the web view; the cast fails if another
		// view was added after it.
		ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
		Object bridge = shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getJavascriptInterface("gfutils");
		// Every public method with that name is invoked, so each overload of the name would run
		// with the same arguments.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
	}

	/**
	 * About two seconds at most: each round gives worker threads 100 ms, then runs what they
	 * posted to the main looper; later work isn't waited for.
	 */
	private static void awaitWorkers() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Invokes a static method, so the receiver is null; setAccessible lets it reach
	 * package-private members.
	 */
	private void call(Class<?> type, String name, Class<?>[] params, Object... args) throws Exception {
		Method method = type.getDeclaredMethod(name, params);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	private int brightness() throws Exception {
		return Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	}

	// prints the step, the screens it opened, and what the server and Unity received since the last step
	private void step(String what) {
		// Idling first lets pending broadcasts and posted work run before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		say(what);
		Intent started;
		// Drains every intent started since the last step; implicit intents have no component, so
		// only their data string is printed.
		while ((started = shadowOf(game).getNextStartedActivity()) != null)
			say("  opens " + (started.getComponent() != null ? started.getComponent().getClassName() + " " : "") + started.getDataString() + (started.hasExtra("url") ? " url=" + started.getStringExtra("url") : ""));
		for (; served < StandInServer.received.size(); served++)
			say("  stand-in server receives: " + StandInServer.received.get(served));
		java.util.List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; seen < unity.size(); seen++)
			say("  Unity receives: " + unity.get(seen).msg);
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
