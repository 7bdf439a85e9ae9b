// The example: plays Unity's part once, as a game script would, under Robolectric (the Android host here),
// with the stand-in server up. It is not a test: it asserts nothing and only prints what Unity receives
// and which screens open. Run it with: mvn -q -Pexample test
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.mobirixplugin.MainActivity;
import com.android.mobirixplugin.MobirixPlugin;
import com.android.webviewplugin.WebViewPlugin;
import com.dalvevio.DalveVio_Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	private Activity game;
	private int seen = 0;

	@Test
	public void playUnitysPart() throws Exception {
		StandInServer.start();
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
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		step("the network changes to wifi");

		// a device has these settings; Robolectric's starts without them
		Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Unity calls these package-private statics through JNI, which ignores Java's access rules
		Class<?> setting = Class.forName("com.calsavan.settings.DeviceSetting");
		call(setting, "SetGameWindowLight", new Class<?>[] {int.class, float.class}, 200, 0.8f);
		say("brightness set: system " + brightness() + ", window " + game.getWindow().getAttributes().screenBrightness);
		call(setting, "RecoveryWindowBright", new Class<?>[0]);
		call(setting, "RecoveryAppBright", new Class<?>[0]);
		say("brightness recovered: system " + brightness() + ", window " + game.getWindow().getAttributes().screenBrightness);

		DalveVio_Unity.testConnection();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalveVioConnect"))
			say("DalveVio log: " + item.msg);
	}

	private void call(Class<?> type, String name, Class<?>[] params, Object... args) throws Exception {
		Method method = type.getDeclaredMethod(name, params);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	private int brightness() throws Exception {
		return Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	}

	// prints the step, the screens it opened and what Unity received since the last step
	private void step(String what) {
		shadowOf(Looper.getMainLooper()).idle();
		say(what);
		Intent started;
		while ((started = shadowOf(game).getNextStartedActivity()) != null)
			say("  opens " + (started.getComponent() != null ? started.getComponent().getClassName() + " " : "") + started.getDataString() + (started.hasExtra("url") ? " url=" + started.getStringExtra("url") : ""));
		java.util.List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; seen < unity.size(); seen++)
			say("  Unity receives: " + unity.get(seen).msg);
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
