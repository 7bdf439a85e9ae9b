/*
 * Drives WebViewPlugin the way Unity does and checks its effects on a real Android view tree under
 * Robolectric. Init adds a FrameLayout holding a WebView to the content view of the activity set
 * up first, and the later calls show, hide, navigate, re-margin and destroy that same WebView.
 * Replies the plugin sends to Unity are read back through UnityMessages, which collects what
 * UnityPlayer logged under the tag "Unity".
 */
package com.android.webviewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

	@Test
	public void webViewOpensShowsMovesAndCloses() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		WebViewPlugin plugin = new WebViewPlugin();
		// Init's four ints are applied as left, right, top and bottom margins in that order, as
		// the checks of 10, 20, 30 and 40 below show, and the page starts hidden.
		plugin.Init("WebObject", true, false, 10, 20, 30, 40, "http://page.example/one");
		assertTrue(UnityMessages.all().contains("WebObject ReceiveInitedFromJava "));

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The plugin's layout is taken as the last child of the content view, so this lookup
		// relies on Init adding it after anything already there.
		FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView) layout.getChildAt(0);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("http://page.example/one", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.rightMargin);
		assertEquals(30, params.topMargin);
		assertEquals(40, params.bottomMargin);

		plugin.Show();
		assertEquals(View.VISIBLE, web.getVisibility());
		plugin.ChangeUrl("http://page.example/two");
		assertEquals("http://page.example/two", shadowOf(web).getLastLoadedUrl());
		plugin.ChangeMargins(1, 2, 3, 4);
		assertEquals(3, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
		// The WebView's history is filled by hand with the two pages so Back has a page to return
		// to (one) and Forward a page to go on to (two).
		shadowOf(web).pushEntryToHistory("http://page.example/one");
		shadowOf(web).pushEntryToHistory("http://page.example/two");
		plugin.Back();
		assertEquals("http://page.example/one", web.getUrl());
		plugin.Forward();
		assertEquals("http://page.example/two", web.getUrl());
		plugin.Hidden();
		assertEquals(View.GONE, web.getVisibility());

		// Destroy empties the layout and tells Unity ReceiveLateDestroy; the expected string ends
		// in a space because UnityPlayer joins object, method and an empty message with single
		// spaces.
		plugin.Destroy();
		assertEquals(0, layout.getChildCount());
		assertTrue(UnityMessages.all().contains("WebObject ReceiveLateDestroy "));
	}

	@Test
	public void backWithNoPageBehindClosesTheWebView() {
		Robolectric.setupActivity(MainActivity.class);
		WebViewPlugin plugin = new WebViewPlugin();
		plugin.Init("WebObject", false, true, 0, 0, 0, 0, "http://page.example/one");
		// With no earlier page in the history, Back closes the web view rather than navigating,
		// and Unity gets the same ReceiveLateDestroy as after Destroy.
		plugin.Back();
		assertTrue(UnityMessages.all().contains("WebObject ReceiveLateDestroy "));
	}

	@Test
	public void callsQueuedBehindDestroyDoNotCrash() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		final WebViewPlugin plugin = new WebViewPlugin();
		plugin.Init("WebObject", false, true, 0, 0, 0, 0, "http://page.example/one");
		// Unity calls from its own thread, so each call waits for the UI thread
		Thread unity = new Thread(() -> { plugin.Destroy(); plugin.Show(); plugin.Hidden(); plugin.Forward(); plugin.Back(); });
		unity.start();
		// join returns only after all five calls have been made; the main looper is idled
		// afterwards to run whatever they posted.
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one ReceiveLateDestroy is expected: the four calls made after Destroy must
		// neither fail on the removed WebView nor report a second destroy.
		assertEquals(1, UnityMessages.all().stream().filter(m -> m.equals("WebObject ReceiveLateDestroy ")).count());
	}
}
